package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * Adjust video height.
 */
@Serializable
data class Height(var height: Int? = null): Update<Height>
