/*
 * Serializable update carrying an optional zoom ratio, null by default.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class ZoomRatio(
    var zoomRatio: Double? = null
) : Update<ZoomRatio>
