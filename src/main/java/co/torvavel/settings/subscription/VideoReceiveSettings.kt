/*
 * Holds the required maximum video receive quality, serializable through kotlinx.serialization.
 */
package co.torvavel.settings.subscription

import kotlinx.serialization.Serializable

@Serializable
data class VideoReceiveSettings(val maxQuality: VideoReceiveSettingsMaxQuality)
