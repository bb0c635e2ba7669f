/*
 * Serializable update holding one VideoEncodingSettingsUpdate per VideoMaxQualityUpdate key.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class VideoEncodingsSettingsUpdate(val settings: Map<VideoMaxQualityUpdate, VideoEncodingSettingsUpdate>): Update<VideoEncodingsSettingsUpdate>
