package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * Update form of [FacingMode].
 */
@Serializable
enum class FacingModeUpdate : Update<FacingModeUpdate> {
    /**
     * Its own update type, so each constant is a complete update.
     */
    user,
    environment
}
