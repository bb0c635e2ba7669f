package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * Information about the media device
 *
 * @property deviceId Identifier for the represented device
 * @property groupId Group identifier of the represented device
 * @property kind Kind of the represented device
 * @property label A description of this device
 */
@Serializable
data class MediaDeviceInfo(
    val deviceId: String,
    val groupId: String,
    val kind: String,
    val label: String,
)
