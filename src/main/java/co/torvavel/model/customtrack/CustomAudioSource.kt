package co.torvavel.model.customtrack

/**
 * Used to attach a custom audio source.
 */
abstract class CustomAudioSource {
    /**
     * Attaches the consumer that receives this source's frames.
     */
    abstract fun attachFrameConsumer(consumer: CustomAudioFrameConsumer)

    /**
     * Detaches the previously attached consumer.
     */
    abstract fun detachFrameConsumer()
}
