/*
 * Serializable update holding an optional device id, null by default.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
public data class Device internal constructor(val id: String? = null) : Update<Device> {
    public companion object
}
