/*
 * Serializable counterpart of CanReceivePermission where base is also optional, so every field
 * defaults to null when omitted.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
data class CanReceivePermissionUpdate(
    val base: CanReceiveMediaPermissionFull? = null,
    val byUserId: Map<String, CanReceiveMediaPermissionPartial>? = null,
    val byParticipantId: Map<String, CanReceiveMediaPermissionPartial>? = null
)
