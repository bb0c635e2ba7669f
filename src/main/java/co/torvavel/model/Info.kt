/*
 * Holds one participant's join time, local and owner flags, optional identity and permissions, for
 * kotlinx.serialization.
 */
package co.torvavel.model

import co.torvavel.util.DateAsLongSerializer
import java.util.Date
import kotlinx.serialization.Serializable

/**
 * isLocal and isOwner have no defaults, so decoding fails if either is missing; joinedAt is
 * encoded through DateAsLongSerializer.
 */
@Serializable
data class Info(
    @Serializable(with = DateAsLongSerializer::class) val joinedAt: Date? = null,
    val isLocal: Boolean,
    val isOwner: Boolean,
    val userId: String? = null,
    val userName: String? = null,
    val permissions: ParticipantPermissions? = null,
)
