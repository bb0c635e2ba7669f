package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * The kind of a streaming endpoint, named like the presets of LiveStreamEndpoints.
 */
@Serializable
enum class StreamingEndpointType {
    /**
     * Constant names are the serialized values; renaming changes the wire format.
     */
    rtmpUrls,
    preconfigured
}
