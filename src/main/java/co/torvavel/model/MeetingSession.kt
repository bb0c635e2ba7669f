package co.torvavel.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Information about the meeting session
 *
 * @property id Identifier for the represented meeting session
 */
@Serializable
@SerialName("meetingSession")
data class MeetingSession(
    val id: String? = null,
)
