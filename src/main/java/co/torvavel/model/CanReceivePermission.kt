/*
 * Serializable media-receive permission: a required full base plus optional partial entries keyed
 * by user ID or participant ID.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
data class CanReceivePermission(
    val base: CanReceiveMediaPermissionFull,
    val byUserId: Map<String, CanReceiveMediaPermissionPartial>? = null,
    val byParticipantId: Map<String, CanReceiveMediaPermissionPartial>? = null
)
