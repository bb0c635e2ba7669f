package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * Update form of [ChannelConfig].
 */
@Serializable
enum class ChannelConfigUpdate : Update<ChannelConfigUpdate> {
    /**
     * Its own update type, so each constant is a complete update.
     */
    mono,
    stereo
}
