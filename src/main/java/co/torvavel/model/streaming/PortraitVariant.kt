package co.torvavel.model.streaming

import kotlinx.serialization.Serializable

/**
 * How the camera streams are arranged in a portrait layout: stacked or side by side.
 */
@Serializable
enum class PortraitVariant {
    /**
     * Constant names are the serialized values; renaming changes the wire format.
     */
    vertical,
    horizontal
}
