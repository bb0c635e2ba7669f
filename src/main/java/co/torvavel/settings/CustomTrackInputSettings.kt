/*
 * Serializable immutable record pairing an enabled flag with custom media track settings.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class CustomTrackInputSettings(
    val isEnabled: Boolean,
    val settings: CustomMediaTrackSettings
)
