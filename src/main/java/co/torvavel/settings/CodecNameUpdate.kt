/*
 * Codec choice for settings updates; each constant serializes as its exact uppercase name.
 */
package co.torvavel.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Update form of [CodecName].
 */
@Serializable
enum class CodecNameUpdate : Update<CodecNameUpdate> {
    @SerialName("VP8")
    VP8,

    @SerialName("H264")
    H264
}
