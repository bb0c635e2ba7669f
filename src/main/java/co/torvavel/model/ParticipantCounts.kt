package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * Counts of present and hidden participants.
 */
@Serializable
data class ParticipantCounts(val present: Int, val hidden: Int)
