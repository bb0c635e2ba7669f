/*
 * Serializable record of required URLs plus optional username and credential, both defaulting to
 * null.
 */
package co.torvavel.model.ice_config

import kotlinx.serialization.Serializable

@Serializable
public data class IceServers(
    public val username: String? = null,
    public val credential: String? = null,
    public val urls: List<String>,
)
