/*
 * Holds video send settings: a top quality, encoding settings keyed by quality, a preferred codec
 * and an adaptive-layers flag.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * When decoding, a missing allowAdaptiveLayers field takes its default of false.
 */
@Serializable
public data class VideoSendSettings(public val maxQuality: VideoSendSettingsMaxQuality,
                             public val encodings: Map<VideoSendSettingsMaxQuality, VideoEncodingSettings>,
                             public val preferredCodec: CodecName,
                             public val allowAdaptiveLayers: Boolean = false)
