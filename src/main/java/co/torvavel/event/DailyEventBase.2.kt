package co.torvavel.event

import co.torvavel.model.AvailableDevices
import co.torvavel.model.CallConfiguration
import co.torvavel.model.CallState
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * The JSON "action" field picks the subclass by its SerialName, so each SerialName must stay
 * unique and match the sender's action string. The opt-in is needed because the discriminator
 * annotation is experimental.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
@JsonClassDiscriminator("action")
sealed class DailyEventBase {
    /**
     * Each subclass passes its fields to exactly one visitor callback.
     */
    abstract fun visit(visitor: DailyEventVisitor)
    @Serializable
    @SerialName("available-devices-updated")
    data class AvailableDevicesUpdated(
        val availableDevices: AvailableDevices
    ): DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onAvailableDevicesUpdated(availableDevices)
        }
    }

    @Serializable
    @SerialName("call-state-updated")
    data class CallStateUpdated(
        val state: CallState,
        val callConfiguration: CallConfiguration?

    ): DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onCallStateUpdated(state, callConfiguration)
        }
    }

    @Serializable
    @SerialName("error")
    data class Error(
        val message: String
    ): DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onError(message)
        }
    }
}
