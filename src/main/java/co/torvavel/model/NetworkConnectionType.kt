package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * The network connection a status update is about.
 */
@Serializable
enum class NetworkConnectionType {
    /**
     * Constant names are the serialized values; renaming changes the wire format.
     */
    signaling,
    peerToPeer,
    sfu
}
