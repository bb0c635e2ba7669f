/*
 * Declares one handler per kind of call event, each receiving that event's data as typed
 * arguments, following the visitor pattern named in the interface's comment. None of the methods
 * has a default body, unlike CallClientSharedContext.Client, so every implementation must supply
 * all of them, and a method added here must be added to every implementer.
 */
package co.torvavel.event

import co.torvavel.model.AvailableDevices
import co.torvavel.model.CallConfiguration
import co.torvavel.model.CallState
import co.torvavel.model.NetworkConnectionStatusUpdate
import co.torvavel.model.NetworkStats
import co.torvavel.model.Participant
import co.torvavel.model.ParticipantCounts
import co.torvavel.model.ParticipantId
import co.torvavel.model.ParticipantLeftReason
import co.torvavel.model.RequestError
import co.torvavel.model.RequestId
import co.torvavel.model.livestream.LiveStreamStatus
import co.torvavel.model.recording.RecordingStatus
import co.torvavel.model.streaming.StreamId
import co.torvavel.model.transcription.TranscriptionMessageData
import co.torvavel.model.transcription.TranscriptionStatus
import co.torvavel.settings.InputSettings
import co.torvavel.settings.PublishingSettings
import co.torvavel.settings.subscription.MediaSubscriptionSettings
import co.torvavel.settings.subscription.SubscriptionProfile
import co.torvavel.settings.subscription.SubscriptionSettings

import kotlinx.serialization.json.JsonElement

/** Visitor pattern for the [DailyEventBase] events. */
interface DailyEventVisitor {
    fun onParticipantJoined(participant: Participant)
    fun onParticipantUpdated(participant: Participant)
    /**
     * The leaving participant arrives with a separate reason value rather than inside the
     * Participant.
     */
    fun onParticipantLeft(participant: Participant, reason: ParticipantLeftReason)
    /**
     * The participant is nullable, so implementations must handle a call with no participant.
     */
    fun onActiveSpeakerChanged(participant: Participant?)
    fun onAvailableDevicesUpdated(availableDevices: AvailableDevices)
    fun onError(message: String)
    /**
     * The configuration argument is nullable, so a state update may come without one.
     */
    fun onCallStateUpdated(state: CallState, callConfiguration: CallConfiguration?)
    fun onInputsUpdated(inputSettings: InputSettings)
    fun onSubscriptionsUpdated(subscriptionSettings: Map<ParticipantId, SubscriptionSettings>)
    /**
     * Levels are keyed by ParticipantId; the local level comes separately through
     * onLocalAudioLevel.
     */
    fun onRemoteParticipantsAudioLevel(participantsAudioLevel: Map<ParticipantId, Float>)
    fun onLocalAudioLevel(audioLevel: Float)
    fun onSubscriptionProfilesUpdated(subscriptionProfileSettings: Map<SubscriptionProfile, MediaSubscriptionSettings>)
    fun onPublishingUpdated(publishingSettings: PublishingSettings)
    /**
     * The message body is nullable raw JSON and the sender is a plain String, not a ParticipantId.
     */
    fun onAppMessage(msgData: JsonElement?, from: String)
    /**
     * Both the error and the success JSON are nullable, so implementations should check each one
     * rather than assume either is set.
     */
    fun onRequestCompleted(requestId: RequestId, requestError: RequestError?, requestSuccess: JsonElement?)
    fun onParticipantCountsUpdated(newParticipantCounts: ParticipantCounts)
    fun onNetworkStatsUpdated(newNetworkStats: NetworkStats)
    fun onRecordingStarted(status: RecordingStatus)
    fun onRecordingStopped(streamId: StreamId)
    fun onRecordingError(streamId: StreamId, error: String)
    fun onLiveStreamStarted(status: LiveStreamStatus)
    fun onLiveStreamStopped(streamId: StreamId)
    fun onLiveStreamError(streamId: StreamId, error: String)
    fun onLiveStreamWarning(streamId: StreamId, msg: String)
    fun onTranscriptionStarted(status: TranscriptionStatus)
    /**
     * Reports both who stopped it and whether an error did; updatedBy may be null.
     */
    fun onTranscriptionStopped(updatedBy: ParticipantId?, stoppedByError: Boolean)
    fun onTranscriptionMessage(message: TranscriptionMessageData)
    fun onTranscriptionError(message: String)
    fun onNetworkConnectionStatusUpdated(status: NetworkConnectionStatusUpdate)
}
