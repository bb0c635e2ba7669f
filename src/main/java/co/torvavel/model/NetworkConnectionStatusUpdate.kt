package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * Class that represents a Network Connection Status Update in android
 */
@Serializable
data class NetworkConnectionStatusUpdate(
    val connection: NetworkConnectionType,
    val event: NetworkConnectionEventType
)
