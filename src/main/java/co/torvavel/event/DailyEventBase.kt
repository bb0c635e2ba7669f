package co.torvavel.event

import co.torvavel.model.Participant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlinx.serialization.json.JsonElement

/**
 * The JSON "action" field picks the subclass by its SerialName, so "app-message" decodes as
 * AppMessage.
 */
@Serializable
@JsonClassDiscriminator("action")
public sealed class DailyEventBase {
    abstract fun visit(visitor: DailyEventVisitor)

    @Serializable
    @SerialName("active-speaker-changed")
    internal data class ActiveSpeakerChanged(
        val participant: Participant? = null,
    ): DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onActiveSpeakerChanged(participant)
        }
    }

    /**
     * "from" has no default, so an app-message payload without it fails to decode.
     */
    @Serializable
    @SerialName("app-message")
    internal data class AppMessage(
        val msgData: JsonElement? = null,
        val from: String
    ): DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onAppMessage(msgData, from)
        }
    }
}
