/*
 * Carries a serializable set of participant permission changes in which every field defaults to
 * null, so callers can set any subset.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
public data class ParticipantPermissionsUpdate(
    public val hasPresence: Boolean? = null,
    public val canSend: Set<CanSendPermission>? = null,
    public val canAdmin: Set<CanAdminPermission>? = null,
    public val canReceive: CanReceivePermissionUpdate? = null,
)
