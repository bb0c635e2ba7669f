/*
 * Describes sample width, sample rate and channel count for frames passed to sendFrame.
 */
package co.torvavel.model.customtrack

data class AudioFrameFormat(
    val bitsPerSample: Int,
    val sampleRateHz: Int,
    val channelCount: Int,
)
