package co.torvavel.event

import co.torvavel.model.ParticipantId
import co.torvavel.settings.subscription.MediaSubscriptionSettings
import co.torvavel.settings.subscription.SubscriptionProfile
import co.torvavel.settings.subscription.SubscriptionSettings
import co.torvavel.util.PeerIdSerializer
import co.torvavel.util.ProfileSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@JsonClassDiscriminator("action")
internal sealed class DailyEventBase {
    /**
     * PUBLICATION mode lets several threads run the factory at once, with the first finished value
     * kept, so building the serializer must have no side effects that matter if repeated.
     */
    companion object {
        /**
         * A lazy property for the serializer of objects of this type.
         */
        val serializerLazy: Lazy<KSerializer<DailyEventBase>> =
            lazy(
                mode = LazyThreadSafetyMode.PUBLICATION,
                initializer = DailyEventSerializerFactory.INSTANCE
            )
    }

    /**
     * Sole representation for "subscription-profiles-updated"
     */
    @Serializable
    @SerialName("subscription-profiles-updated")
    data class SubscriptionProfilesUpdated(
        val profiles: Map<@Serializable(with = ProfileSerializer::class) SubscriptionProfile, MediaSubscriptionSettings>
    ) : DailyEventBase() { override fun visit(visitor: DailyEventVisitor) { visitor.onSubscriptionProfilesUpdated(profiles) } }

    /**
     * Sole representation for "subscriptions-updated"
     */
    @Serializable
    @SerialName("subscriptions-updated")
    data class SubscriptionsUpdated(
        val subscriptions: Map<@Serializable(with = PeerIdSerializer::class) ParticipantId, SubscriptionSettings>
    ) : DailyEventBase() { override fun visit(visitor: DailyEventVisitor) { visitor.onSubscriptionsUpdated(subscriptions) } }

    /**
     * Sole representation for "transcription-error"
     */
    @Serializable
    @SerialName("transcription-error")
    data class TranscriptionError(
        val message: String
    ) : DailyEventBase() { override fun visit(visitor: DailyEventVisitor) { visitor.onTranscriptionError(message) } }

    /**
     * Each subclass passes its one field to a single visitor callback.
     */
    abstract fun visit(visitor: DailyEventVisitor)
}
