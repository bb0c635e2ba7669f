/*
 * A serializable settings update carrying one nullable torch flag, null by default.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class Torch(
    var torch: Boolean? = null,
) : Update<Torch>
