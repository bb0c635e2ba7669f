package co.torvavel.event

import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Builds the polymorphic serializer for DailyEventBase by hand, listing every subclass explicitly
 * so each event type can be matched to its serializer.
 */
internal object DailyEventSerializerFactory : () -> SealedClassSerializer<DailyEventBase> {
    override fun invoke(): SealedClassSerializer<DailyEventBase> {
        // The subclasses and subclassSerializers arrays are paired by index, so both must list the
        // same types in the same order; a new event type has to be added to both at the same
        // position, or decoding will pick the wrong serializer.
        return SealedClassSerializer(
            serialName = "co.torvavel.event.DailyEventBase",
            baseClass = DailyEventBase::class,
            subclasses = arrayOf(
                DailyEventBase.ActiveSpeakerChanged::class,
                DailyEventBase.AppMessage::class,
                DailyEventBase.AvailableDevicesUpdated::class,
                DailyEventBase.CallStateUpdated::class,
                DailyEventBase.Error::class,
                DailyEventBase.InputsUpdated::class,
                DailyEventBase.LiveStreamError::class,
                DailyEventBase.LiveStreamStarted::class,
                DailyEventBase.LiveStreamStopped::class,
                DailyEventBase.LiveStreamWarning::class,
                DailyEventBase.LocalAudioLevel::class,
                DailyEventBase.NetworkConnectionStatusUpdated::class,
                DailyEventBase.NetworkStatsUpdated::class,
                DailyEventBase.ParticipantCountsUpdated::class,
                DailyEventBase.ParticipantJoined::class,
                DailyEventBase.ParticipantLeft::class,
                DailyEventBase.ParticipantUpdated::class,
                DailyEventBase.PublishingUpdated::class,
                DailyEventBase.RecordingError::class,
                DailyEventBase.RecordingStarted::class,
                DailyEventBase.RecordingStopped::class,
                DailyEventBase.RemoteParticipantsAudioLevel::class,
                DailyEventBase.RequestCompleted::class,
                DailyEventBase.SubscriptionProfilesUpdated::class,
                DailyEventBase.SubscriptionsUpdated::class,
                DailyEventBase.TranscriptionError::class,
                DailyEventBase.TranscriptionMessage::class,
                DailyEventBase.TranscriptionStarted::class,
                DailyEventBase.TranscriptionStopped::class,
            ),
            subclassSerializers = arrayOf(
                DailyEventBase.ActiveSpeakerChanged.serializer(),
                DailyEventBase.AppMessage.serializer(),
                DailyEventBase.AvailableDevicesUpdated.serializer(),
                DailyEventBase.CallStateUpdated.serializer(),
                DailyEventBase.Error.serializer(),
                DailyEventBase.InputsUpdated.serializer(),
                DailyEventBase.LiveStreamError.serializer(),
                DailyEventBase.LiveStreamStarted.serializer(),
                DailyEventBase.LiveStreamStopped.serializer(),
                DailyEventBase.LiveStreamWarning.serializer(),
                DailyEventBase.LocalAudioLevel.serializer(),
                DailyEventBase.NetworkConnectionStatusUpdated.serializer(),
                DailyEventBase.NetworkStatsUpdated.serializer(),
                DailyEventBase.ParticipantCountsUpdated.serializer(),
                DailyEventBase.ParticipantJoined.serializer(),
                DailyEventBase.ParticipantLeft.serializer(),
                DailyEventBase.ParticipantUpdated.serializer(),
                DailyEventBase.PublishingUpdated.serializer(),
                DailyEventBase.RecordingError.serializer(),
                DailyEventBase.RecordingStarted.serializer(),
                DailyEventBase.RecordingStopped.serializer(),
                DailyEventBase.RemoteParticipantsAudioLevel.serializer(),
                DailyEventBase.RequestCompleted.serializer(),
                DailyEventBase.SubscriptionProfilesUpdated.serializer(),
                DailyEventBase.SubscriptionsUpdated.serializer(),
                DailyEventBase.TranscriptionError.serializer(),
                DailyEventBase.TranscriptionMessage.serializer(),
                DailyEventBase.TranscriptionStarted.serializer(),
                DailyEventBase.TranscriptionStopped.serializer(),
            ),
            classAnnotations = arrayOf<Annotation>(
                JsonClassDiscriminator(discriminator = "action"),
            ),
        )
    }
}
