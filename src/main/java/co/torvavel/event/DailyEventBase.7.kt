package co.torvavel.event

import co.torvavel.model.Participant
import co.torvavel.model.ParticipantLeftReason
import co.torvavel.settings.PublishingSettings
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

// Events are told apart in JSON by their "action" field; each variant forwards itself to the visitor.
@Serializable
@JsonClassDiscriminator("action")
internal sealed class DailyEventBase {

    /**
     * The serial name must equal the incoming "action" string; renaming it means such payloads no
     * longer decode into this class.
     */
    @Serializable
    @SerialName("participant-left")
    internal data class ParticipantLeft(
        public val participant: Participant,
        public val leftReason: ParticipantLeftReason,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            // The leave reason travels with the participant so the handler gets both in one call.
            visitor.onParticipantLeft(participant, leftReason)
        }
    }

    @Serializable
    @SerialName("participant-updated")
    internal data class ParticipantUpdated(
        public val participant: Participant,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onParticipantUpdated(participant)
        }
    }

    @Serializable
    @SerialName("publishing-updated")
    internal data class PublishingUpdated(
        public val publishing: PublishingSettings,
    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onPublishingUpdated(publishing)
        }
    }

}
