package co.torvavel.model.customtrack

/**
 * Receives audio frames from a custom audio source.
 */
abstract class CustomAudioFrameConsumer {

    /**
     * Sends the whole given frame.
     */
    fun sendFrame(format: AudioFrameFormat, frame: ShortArray) =
        sendFrame(format, frame, 0, frame.size)

    /**
     * Sends lenShorts samples of the given frame, beginning at start.
     */
    abstract fun sendFrame(format: AudioFrameFormat, frame: ShortArray, start: Int, lenShorts: Int)
}
