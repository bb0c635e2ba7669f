package co.torvavel.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The video codec to send with.
 */
@Serializable
enum class CodecName {
    /**
     * SerialName pins the wire value, so renaming the constant keeps it.
     */
    @SerialName("VP8")
    VP8,

    @SerialName("H264")
    H264
}
