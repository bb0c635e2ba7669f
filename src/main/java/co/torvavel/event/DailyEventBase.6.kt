package co.torvavel.event

import co.torvavel.model.Participant
import co.torvavel.model.ParticipantCounts
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * The JSON "action" field picks the subclass by its SerialName, so "participant-joined" decodes as
 * ParticipantJoined.
 */
@Serializable
@JsonClassDiscriminator("action")
internal sealed class DailyEventBase {

    @Serializable
    @SerialName("participant-counts-updated")
    internal data class ParticipantCountsUpdated(
        @SerialName("hidden") var hiddenParticipants: Int,
        @SerialName("present") var presentParticipants: Int,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            // ParticipantCounts takes the present count first and the hidden count second, the
            // reverse of the field order in this class.
            visitor.onParticipantCountsUpdated(ParticipantCounts(presentParticipants, hiddenParticipants))
        }
    }

    @Serializable
    @SerialName("participant-joined")
    internal data class ParticipantJoined(
        val participant: Participant,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onParticipantJoined(participant)
        }
    }
}
