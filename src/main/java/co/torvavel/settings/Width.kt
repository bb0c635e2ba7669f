/*
 * Holds one optional, mutable, serializable width value as its own Update.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class Width(
    var width: Int? = null,
) : Update<Width>
