/*
 * Forwards audio frames from a custom producer into a native audio source. Each sendFrame call
 * holds the shared resources' lock and writes only while audioSource is non-null, so frames that
 * arrive after it is cleared are dropped.
 */
package co.torvavel

import co.torvavel.context.CallClientSharedContext
import co.torvavel.model.customtrack.AudioFrameFormat
import co.torvavel.model.customtrack.CustomAudioFrameConsumer

internal class CustomAudioTrackResourcesFrameConsumer(
    private val resources: CustomAudioTrackResources,
    private val nativeSource: Long
) :
    CustomAudioFrameConsumer() {
    override fun sendFrame(
        format: AudioFrameFormat, frame: ShortArray, start: Int, lenShorts: Int
    ) {
        synchronized(resources.lock) {
            if (resources.audioSource != null) {
                CallClientSharedContext.customAudioSourceWriteFrames(
                    nativeSource, frame, start, lenShorts, format.bitsPerSample,
                    format.sampleRateHz, format.channelCount
                )
            }
        }
    }
}
