/*
 * Serializable update carrying one optional Float scale, null unless given.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class Scale(var scale: Float? = null) : Update<Scale>
