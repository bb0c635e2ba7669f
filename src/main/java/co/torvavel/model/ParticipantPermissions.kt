package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * Describes a participant's general permissions.
 */
@Serializable
data class ParticipantPermissions(

    /**
     * Whether the participant has presence in the call.
     */
    val hasPresence: Boolean,

    /**
     * A set of permissions related to what tracks the participant can send.
     */
    val canSend: Set<CanSendPermission>,

    /**
     * A set of permissions related to what admin actions the participant can take.
     */
    val canAdmin: Set<CanAdminPermission>,

    /**
     * The permissions related to what media the participant can receive.
     */
    val canReceive: CanReceivePermission,
)
