package co.torvavel

import co.torvavel.model.AvailableDevices
import co.torvavel.model.CallState
import co.torvavel.model.NetworkConnectionStatusUpdate
import co.torvavel.model.NetworkStats
import co.torvavel.model.Participant
import co.torvavel.model.ParticipantCounts
import co.torvavel.model.ParticipantId
import co.torvavel.model.ParticipantLeftReason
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

/**
 * Every method has an empty default body, so implementers override only the events they care
 * about.
 */
interface CallClientListener {

    /**
     * Invoked when the state of the call has changed
     *
     * @param state The new state
     */
    fun onCallStateUpdated(state: CallState) {}

    /**
     * Invoked when the inputs changed
     *
     * @param inputSettings The input settings
     */
    fun onInputsUpdated(inputSettings: InputSettings) {}

    /**
     * Invoked when the publishing state changed
     *
     * @param publishingSettings The publishing settings
     */
    fun onPublishingUpdated(publishingSettings: PublishingSettings) {}

    /**
     * Invoked when a remote participant leaves the meeting
     *
     * @param participant The participant who left the meeting
     * @param reason The reason the participant left the meeting
     */
    fun onParticipantLeft(participant: Participant, reason: ParticipantLeftReason) {}

    /**
     * Invoked when a remote participant joins the meeting
     *
     * @param participant The participant that joined the meeting
     */
    fun onParticipantJoined(participant: Participant) {}

    /**
     * Invoked when a participant state has changed
     *
     * @param participant The participant who changed
     */
    fun onParticipantUpdated(participant: Participant) {}

    /**
     * Invoked when the active speaker of the call has been changed
     *
     * @param activeSpeaker The new participant who started speaking
     */
    fun onActiveSpeakerChanged(activeSpeaker: Participant?) {}

    /**
     * Invoked when there is an error
     *
     * @param message The message of the error
     */
    fun onError(message: String) {}

    /**
     * Invoked when the subscriptions changed
     *
     * @param subscriptions The updated subscriptions
     */
    fun onSubscriptionsUpdated(subscriptions: Map<ParticipantId, SubscriptionSettings>) {}

    /**
     * Invoked when remote participant's audio levels have changed
     *
     * @param participantsAudioLevel A map of ID's to float levels
     */
    fun onRemoteParticipantsAudioLevel(participantsAudioLevel: Map<ParticipantId, Float>) {}

    /**
     * Invoked when local participant's audio levels have changed
     *
     * @param audioLevel The audio level
     */
    fun onLocalAudioLevel(audioLevel: Float) {}

    /**
     * Invoked when the subscription profiles changed
     *
     * @param subscriptionProfiles The updated subscription profiles
     */
    fun onSubscriptionProfilesUpdated(subscriptionProfiles: Map<SubscriptionProfile, MediaSubscriptionSettings>) {}

    /**
     * Invoked when the available devices changed
     *
     * @param availableDevices The updated available devices
     */
    fun onAvailableDevicesUpdated(availableDevices: AvailableDevices) {}

    /**
     * Invoked when the call client receives an app message from a participant in the call
     * or a participant using the REST API
     *
     * @param message The message
     * @param from The participant ID the sent the message
     */
    fun onAppMessage(message: String, from: ParticipantId) {}

    /**
     * Invoked when the call client receives an app message from the REST API
     *
     * @param message The message data
     */
    fun onAppMessageFromRestApi(message: String) {}

    /**
     * Invoked when participant counts, the number of participants of various
     * categories, changes in the room.
     *
     * @param newParticipantCounts The updated participant counts
     */
    fun onParticipantCountsUpdated(newParticipantCounts: ParticipantCounts) {}

    /**
     * Invoked when network statistics change.
     *
     * @param newNetworkStatistics The updated network statistics
     */
    fun onNetworkStatsUpdated(newNetworkStatistics: NetworkStats) {}

    /**
     * Event is sent when a recording has started.
     * Recordings must be explicitly started using the [CallClient.startRecording]
     */
    fun onRecordingStarted(status: RecordingStatus) {}

    /**
     * Event is sent when a recording has stopped.
     * Recordings must be explicitly stopped using the [CallClient.stopRecording]
     */
    fun onRecordingStopped(streamId: StreamId) {}

    /**
     * Event is sent when there is an error while recording.
     * Note: The recording might be cancelled or completed.
     */
    fun onRecordingError(streamId: StreamId, message: String) {}

    /**
     * Event is sent when a live stream has started.
     * Live streams must be explicitly started using the [CallClient.startLiveStream]
     */
    fun onLiveStreamStarted(status: LiveStreamStatus) {}

    /**
     * Event is sent when a live stream has stopped.
     * Live stream must be explicitly stopped using the [CallClient.stopLiveStream]
     */
    fun onLiveStreamStopped(streamId: StreamId) {}

    /**
     * Event is sent when there is an error while starting live streaming.
     * Note: The live stream might be cancelled or completed.
     */
    fun onLiveStreamError(streamId: StreamId, message: String) {}

    /**
     * Event is sent there is any warning while starting live stream.
     */
    fun onLiveStreamWarning(streamId: StreamId, message: String) {}

    /**
     * Invoked when the transcription starts
     *
     * @param status The status of the transcription
     */
    fun onTranscriptionStarted(status: TranscriptionStatus) {}

    /**
     * Invoked when the transcription stops
     *
     * @param updatedBy The user this transcription stop was started by.
     * @param stoppedByError whether the transcription finished with an error.
     */
    fun onTranscriptionStopped(updatedBy: ParticipantId?, stoppedByError: Boolean) {}

    /**
     * Invoked intermittently with transcription as it becomes available
     *
     * @param data the message to be transcribed
     */
    fun onTranscriptionMessage(data: TranscriptionMessageData) {}

    /**
     * Invoked when there is an error starting transcription.
     *
     * @param message The [message] passed with error.
     */
    fun onTranscriptionError(message: String) {}

    /**
    * Invoked when the status of the network connection changes (interrupted/recover).
    *
    * @param status The update to the status of the network connection.
    */
    fun onNetworkConnectionStatusUpdated(status: NetworkConnectionStatusUpdate) {}
}
