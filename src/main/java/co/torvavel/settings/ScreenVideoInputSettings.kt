/*
 * Serializable snapshot of a single flag saying whether screen video input is on.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class ScreenVideoInputSettings(
    val isEnabled: Boolean
)
