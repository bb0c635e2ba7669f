/*
 * Serializable ICE settings: iceServers is required, while a missing placement becomes null.
 */
package co.torvavel.model.ice_config

import kotlinx.serialization.Serializable

@Serializable
data class IceConfig(
    val placement: IceConfigPlacement? = null,
    val iceServers: List<IceServers>,
)
