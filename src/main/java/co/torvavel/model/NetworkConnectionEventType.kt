package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * What happened to a network connection.
 */
@Serializable
enum class NetworkConnectionEventType {
    /**
     * Constant names are the serialized values; renaming changes the wire format.
     */
    connected,
    interrupted
}
