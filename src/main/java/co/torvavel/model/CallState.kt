package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * The state of the call.
 */
@Serializable
enum class CallState {
    /**
     * Constant names are the serialized values; renaming changes the wire format.
     */
    initialized,
    joining,
    joined,
    left
}
