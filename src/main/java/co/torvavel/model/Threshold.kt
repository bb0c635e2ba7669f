package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * The network quality threshold.
 */
@Serializable
enum class Threshold {
    /**
     * Constant names are the serialized values; renaming changes the wire format.
     */
    good,
    low,
    veryLow
}
