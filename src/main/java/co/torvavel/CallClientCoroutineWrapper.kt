/*
 * Turns the listener-based asynchronous calls of CallClient into suspend functions, and passes its
 * synchronous queries through unchanged. Each suspend method suspends with suspendCoroutine and
 * hands the continuation to callClient inside a listener. When that listener resumes the coroutine
 * with a request result, the result goes through checkResult or checkResultWithData, which throw
 * OperationFailedException carrying an operation label and the error's message. Only join,
 * startLiveStream, startRecording and callConfigFor use the data-carrying listener and return the
 * success payload; every other suspend method returns Unit. The wrapper keeps no state beyond
 * callClient, so call order and call state are whatever callClient enforces.
 */
package co.torvavel

import co.torvavel.exception.OperationFailedException
import co.torvavel.model.AvailableDevices
import co.torvavel.model.CallConfiguration
import co.torvavel.model.CallJoinData
import co.torvavel.model.CallState
import co.torvavel.model.MeetingToken
import co.torvavel.model.NetworkStats
import co.torvavel.model.Participant
import co.torvavel.model.ParticipantCounts
import co.torvavel.model.ParticipantId
import co.torvavel.model.Participants
import co.torvavel.model.Recipient
import co.torvavel.model.RemoteParticipantUpdate
import co.torvavel.model.RequestResult
import co.torvavel.model.RequestResultWithData
import co.torvavel.model.TrackSubscriptionStateUpdate
import co.torvavel.model.customtrack.CustomAudioSource
import co.torvavel.model.customtrack.CustomTrackName
import co.torvavel.model.customtrack.CustomVideoSource
import co.torvavel.model.livestream.LiveStreamEndpoints
import co.torvavel.model.streaming.StreamId
import co.torvavel.model.streaming.StreamingSettings
import co.torvavel.model.streaming.StreamingStartMode
import co.torvavel.model.streaming.StreamingUpdateSettings
import co.torvavel.model.transcription.StartTranscriptionProperties
import co.torvavel.settings.ClientSettingsUpdate
import co.torvavel.settings.InputSettings
import co.torvavel.settings.InputSettingsUpdate
import co.torvavel.settings.PublishingSettings
import co.torvavel.settings.PublishingSettingsUpdate
import co.torvavel.settings.Update
import co.torvavel.settings.subscription.MediaSubscriptionSettings
import co.torvavel.settings.subscription.MediaSubscriptionSettingsUpdate
import co.torvavel.settings.subscription.SubscriptionProfile
import co.torvavel.settings.subscription.SubscriptionSettings
import co.torvavel.settings.subscription.SubscriptionSettingsUpdate
import co.torvavel.settings.subscription.SubscriptionState
import kotlin.coroutines.suspendCoroutine

/**
 * callClient is a public val, so callers can also reach the underlying client directly; both paths
 * act on the same object.
 */
class CallClientCoroutineWrapper(val callClient: CallClient) {

    /**
     * Suspends until the data listener resumes with a result, then returns its CallJoinData
     * payload or throws "join failed: <msg>". The declared return type fixes the listener's type
     * parameter, and the null defaults for meetingToken and clientSettings are handed to
     * callClient unchanged.
     */
    suspend fun join(
        url: String,
        meetingToken: MeetingToken? = null,
        clientSettings: ClientSettingsUpdate? = null
    ): CallJoinData = suspendCoroutine { cont ->
        callClient.join(url, meetingToken, clientSettings, ContinuationRequestListenerWithData(cont))
    }.checkResultWithData("join")

    /**
     * Shows the shape shared by the Unit-returning methods: the continuation is wrapped in a
     * ResumeOnRequestResultListener, and the coroutine waits until that listener resumes it. The
     * RequestResult it carries is then checked, so a reported error surfaces as an exception in
     * the caller. suspendCoroutine is not cancellable, so cancelling the calling coroutine does
     * not end this wait early.
     */
    suspend fun setUserName(userName: String) = suspendCoroutine { cont ->
        callClient.setUserName(userName, ResumeOnRequestResultListener(cont))
    }.checkResult("setUserName")

    /**
     * The whole map goes out as one request with one listener, so all entries share a single
     * success or a single exception.
     */
    suspend fun updateRemoteParticipants(updatesById: Map<ParticipantId, RemoteParticipantUpdate>) = suspendCoroutine { cont ->
        callClient.updateRemoteParticipants(updatesById, ResumeOnRequestResultListener(cont))
    }.checkResult("updateRemoteParticipants")

    /**
     * All ids travel in one request and yield one result, so there is no per-participant outcome
     * here.
     */
    suspend fun ejectRemoteParticipants(ids: List<ParticipantId>) = suspendCoroutine { cont ->
        callClient.ejectRemoteParticipants(ids, ResumeOnRequestResultListener(cont))
    }.checkResult("ejectRemoteParticipants")

    /**
     * The message string and recipient are forwarded as given; only the request's overall result
     * is checked.
     */
    suspend fun sendAppMessage(message: String, recipient: Recipient) = suspendCoroutine { cont ->
        callClient.sendAppMessage(message, recipient, ResumeOnRequestResultListener(cont))
    }.checkResult("sendAppMessage")

    /**
     * deviceId is forwarded unchecked; the current choice can be read back synchronously through
     * audioDevice().
     */
    suspend fun setAudioDevice(deviceId: String) = suspendCoroutine { cont ->
        callClient.setAudioDevice(deviceId, ResumeOnRequestResultListener(cont))
    }.checkResult("setAudioDevice")

    /**
     * The Update wrapper is passed through untouched; the resulting settings can be read back with
     * inputs().
     */
    suspend fun updateInputs(inputSettings: Update<InputSettingsUpdate>) = suspendCoroutine { cont ->
        callClient.updateInputs(inputSettings, ResumeOnRequestResultListener(cont))
    }.checkResult("updateInputs")

    /**
     * Failures are labelled "updateSubscriptions", as in the two methods below, so an exception
     * message alone does not tell which of the three was called.
     */
    @ExperimentalPublishSubscribeApi
    suspend fun updateSubscriptionsForParticipants(
        forParticipants: Map<ParticipantId, Update<SubscriptionSettingsUpdate>>
    ) = suspendCoroutine { cont ->
        callClient.updateSubscriptionsForParticipants(
            forParticipants,
            ResumeOnRequestResultListener(cont)
        )
    }.checkResult("updateSubscriptions")

    /**
     * Keyed by SubscriptionProfile rather than by participant; otherwise it follows the same path
     * as the method above.
     */
    @ExperimentalPublishSubscribeApi
    suspend fun updateSubscriptionsForParticipantsWithProfiles(
        forParticipantsWithProfiles: Map<SubscriptionProfile, Update<SubscriptionSettingsUpdate>>
    ) = suspendCoroutine { cont ->
        callClient.updateSubscriptionsForParticipantsWithProfiles(
            forParticipantsWithProfiles,
            ResumeOnRequestResultListener(cont)
        )
    }.checkResult("updateSubscriptions")

    /**
     * Either map may be null, and both are forwarded as given in a single request with a single
     * result.
     */
    @ExperimentalPublishSubscribeApi
    suspend fun updateSubscriptions(
        forParticipants: Map<ParticipantId, Update<SubscriptionSettingsUpdate>>?,
        forParticipantsWithProfiles: Map<SubscriptionProfile, Update<SubscriptionSettingsUpdate>>?
    ) = suspendCoroutine { cont ->
        callClient.updateSubscriptions(
            forParticipants,
            forParticipantsWithProfiles,
            ResumeOnRequestResultListener(cont)
        )
    }.checkResult("updateSubscriptions")

    /**
     * The profiles set here can be read back with subscriptionProfiles().
     */
    @ExperimentalPublishSubscribeApi
    suspend fun updateSubscriptionProfiles(
        subscriptionProfiles: Map<SubscriptionProfile, Update<MediaSubscriptionSettingsUpdate>>
    ) = suspendCoroutine { cont ->
        callClient.updateSubscriptionProfiles(
            subscriptionProfiles,
            ResumeOnRequestResultListener(cont)
        )
    }.checkResult("updateSubscriptionProfiles")

    /**
     * The settings applied here can be read back with publishing().
     */
    @ExperimentalPublishSubscribeApi
    suspend fun updatePublishing(publishSettings: Update<PublishingSettingsUpdate>) = suspendCoroutine { cont ->
        callClient.updatePublishing(publishSettings, ResumeOnRequestResultListener(cont))
    }.checkResult("updatePublishing")

    /**
     * Returns the StreamId taken from the success payload. The streamId argument, including its
     * null default, goes through unchanged, and forceNew defaults to
     * StreamingStartMode.onlyIfNotAlreadyStreaming.
     */
    suspend fun startLiveStream(
        endpoints: LiveStreamEndpoints,
        streamingSettings: StreamingSettings? = null,
        streamId: StreamId? = null,
        forceNew: StreamingStartMode = StreamingStartMode.onlyIfNotAlreadyStreaming
    ): StreamId = suspendCoroutine { cont ->
        callClient.startLiveStream(
            endpoints,
            streamingSettings,
            streamId,
            forceNew,
            ContinuationRequestListenerWithData(cont)
        )
    }.checkResultWithData("startLiveStream")

    /**
     * The parameter type admits only LiveStreamEndpoints.Preconfigured, not every kind of
     * LiveStreamEndpoints that startLiveStream accepts.
     */
    suspend fun addLiveStreamingEndpoints(
        endpoints: LiveStreamEndpoints.Preconfigured,
        streamId: StreamId? = null
    ) = suspendCoroutine { cont ->
        callClient.addLiveStreamingEndpoints(
            endpoints,
            streamId,
            ResumeOnRequestResultListener(cont)
        )
    }.checkResult("addLiveStreamingEndpoints")

    /**
     * This mirrors addLiveStreamingEndpoints and has the same Preconfigured-only restriction and
     * nullable streamId.
     */
    suspend fun removeLiveStreamingEndpoints(
        endpoints: LiveStreamEndpoints.Preconfigured,
        streamId: StreamId? = null
    ) = suspendCoroutine { cont ->
        callClient.removeLiveStreamingEndpoints(
            endpoints,
            streamId,
            ResumeOnRequestResultListener(cont)
        )
    }.checkResult("removeLiveStreamingEndpoints")

    /**
     * A null streamId is forwarded as null; which stream that refers to is left to callClient.
     */
    suspend fun stopLiveStream(
        streamId: StreamId? = null
    ) = suspendCoroutine { cont ->
        callClient.stopLiveStream(
            streamId,
            ResumeOnRequestResultListener(cont)
        )
    }.checkResult("stopLiveStream")

    /**
     * This takes StreamingUpdateSettings, not the StreamingSettings used to start a stream.
     */
    suspend fun updateLiveStream(
        streamingSettings: StreamingUpdateSettings,
        streamId: StreamId? = null
    ) = suspendCoroutine { cont ->
        callClient.updateLiveStream(
            streamingSettings,
            streamId,
            ResumeOnRequestResultListener(cont)
        )
    }.checkResult("updateLiveStream")

    /**
     * This follows the same path as startLiveStream without endpoints, and the StreamId it returns
     * is the one to pass to stopRecording or updateRecording.
     */
    suspend fun startRecording(
        streamingSettings: StreamingSettings? = null,
        streamId: StreamId? = null,
        forceNew: StreamingStartMode = StreamingStartMode.onlyIfNotAlreadyStreaming
    ): StreamId = suspendCoroutine { cont ->
        callClient.startRecording(
            streamingSettings,
            streamId,
            forceNew,
            ContinuationRequestListenerWithData(cont)
        )
    }.checkResultWithData("startRecording")

    /**
     * The null default for intervalMs is forwarded as is. Levels are then read synchronously with
     * remoteParticipantsAudioLevel().
     */
    suspend fun startRemoteParticipantsAudioLevelObserver(
        intervalMs: Long? = null
    ) = suspendCoroutine { cont ->
        callClient.startRemoteParticipantsAudioLevelObserver(
            intervalMs,
            ResumeOnRequestResultListener(cont)
        )
    }.checkResult("startRemoteParticipantsAudioLevelObserver")

    /**
     * This only checks the request result; it does not clear any values reported by
     * remoteParticipantsAudioLevel().
     */
    suspend fun stopRemoteParticipantsAudioLevelObserver() = suspendCoroutine { cont ->
        callClient.stopRemoteParticipantsAudioLevelObserver(
            ResumeOnRequestResultListener(cont)
        )
    }.checkResult("stopRemoteParticipantsAudioLevelObserver")

    /**
     * The local counterpart of the remote observer; readings come from localAudioLevel().
     */
    suspend fun startLocalAudioLevelObserver(
        intervalMs: Long? = null
    ) = suspendCoroutine { cont ->
        callClient.startLocalAudioLevelObserver(
            intervalMs,
            ResumeOnRequestResultListener(cont)
        )
    }.checkResult("startLocalAudioLevelObserver")

    suspend fun stopLocalAudioLevelObserver() = suspendCoroutine { cont ->
        callClient.stopLocalAudioLevelObserver(
            ResumeOnRequestResultListener(cont)
        )
    }.checkResult("stopLocalAudioLevelObserver")

    /**
     * A null streamId is passed through as null, like stopLiveStream.
     */
    suspend fun stopRecording(
        streamId: StreamId? = null
    ) = suspendCoroutine { cont ->
        callClient.stopRecording(
            streamId,
            ResumeOnRequestResultListener(cont)
        )
    }.checkResult("stopRecording")

    /**
     * This uses the same StreamingUpdateSettings type as updateLiveStream.
     */
    suspend fun updateRecording(
        streamingSettings: StreamingUpdateSettings,
        streamId: StreamId? = null
    ) = suspendCoroutine { cont ->
        callClient.updateRecording(
            streamingSettings,
            streamId,
            ResumeOnRequestResultListener(cont)
        )
    }.checkResult("updateRecording")

    /**
     * The properties object is forwarded whole.
     */
    suspend fun startTranscription(properties: StartTranscriptionProperties) = suspendCoroutine { cont ->
        callClient.startTranscription(properties, ResumeOnRequestResultListener(cont))
    }.checkResult("startTranscription")

    suspend fun stopTranscription() = suspendCoroutine { cont ->
        callClient.stopTranscription(ResumeOnRequestResultListener(cont))
    }.checkResult("stopTranscription")

    /**
     * Like every Unit-returning method here, this throws if the result reports an error. It does
     * not call release(), which is a separate call.
     */
    suspend fun leave() = suspendCoroutine { cont ->
        callClient.leave(ResumeOnRequestResultListener(cont))
    }.checkResult("leave")

    /**
     * Failures are labelled "setInputEnabled" (singular), so messages use that spelling. Null for
     * camera or microphone is forwarded as is, and both default to null.
     */
    suspend fun setInputsEnabled(
        camera: Boolean? = null,
        microphone: Boolean? = null
    ) = suspendCoroutine { cont ->
        callClient.setInputsEnabled(camera, microphone, ResumeOnRequestResultListener(cont))
    }.checkResult("setInputEnabled")

    /**
     * This has the same nullable pair as setInputsEnabled, with failures labelled
     * "setIsPublishing".
     */
    suspend fun setIsPublishing(
        camera: Boolean? = null,
        microphone: Boolean? = null
    ) = suspendCoroutine { cont ->
        callClient.setIsPublishing(camera, microphone, ResumeOnRequestResultListener(cont))
    }.checkResult("setIsPublishing")

    /**
     * This deprecated overload and the two that follow still forward to callClient and check the
     * result like any other method.
     */
    @Deprecated(
        message = "Use one of the updateSubscriptions methods instead",
        replaceWith = ReplaceWith(expression = "updateSubscriptions")
    )
    suspend fun setSubscriptionState(
        participantId: ParticipantId,
        state: SubscriptionState
    ) = suspendCoroutine { cont ->
        callClient.setSubscriptionState(participantId, state, ResumeOnRequestResultListener(cont))
    }.checkResult("setSubscriptionState")

    @Deprecated(
        message = "Use one of the updateSubscriptions methods instead",
        replaceWith = ReplaceWith(expression = "updateSubscriptions")
    )
    /**
     * The four media states are nullable and all default to null; they are forwarded positionally
     * together with participantId.
     */
    suspend fun setSubscriptionState(
        participantId: ParticipantId,
        camera: SubscriptionState? = null,
        microphone: SubscriptionState? = null,
        screenVideo: SubscriptionState? = null,
        screenAudio: SubscriptionState? = null
    ) = suspendCoroutine { cont ->
        callClient.setSubscriptionState(
            participantId,
            camera,
            microphone,
            screenVideo,
            screenAudio,
            ResumeOnRequestResultListener(cont)
        )
    }.checkResult("setSubscriptionState")

    @Deprecated(
        message = "Use one of the updateSubscriptions methods instead",
        replaceWith = ReplaceWith(expression = "updateSubscriptions")
    )
    /**
     * The map form sends all participants in one request.
     */
    suspend fun setSubscriptionState(
        participantIdToState: Map<ParticipantId, SubscriptionState>
    ) = suspendCoroutine { cont ->
        callClient.setSubscriptionState(participantIdToState, ResumeOnRequestResultListener(cont))
    }.checkResult("setSubscriptionState")

    /**
     * Failures are labelled "setSubscriptionState", the same label the deprecated overloads use.
     */
    suspend fun setSubscriptionStateForParticipantMedia(
        participantIdToTracks: Map<ParticipantId, TrackSubscriptionStateUpdate>
    ) = suspendCoroutine { cont ->
        callClient.setSubscriptionStateForParticipantMedia(
            participantIdToTracks,
            ResumeOnRequestResultListener(cont)
        )
    }.checkResult("setSubscriptionState")

    /**
     * This single-participant overload shares its failure label with the map overload below.
     */
    @ExperimentalPublishSubscribeApi
    suspend fun setSubscriptionProfile(
        participantId: ParticipantId,
        profile: SubscriptionProfile
    ) = suspendCoroutine { cont ->
        callClient.setSubscriptionProfile(
            participantId,
            profile,
            ResumeOnRequestResultListener(cont)
        )
    }.checkResult("setSubscriptionProfile")

    /**
     * All participant-to-profile pairs go out in one request with one result.
     */
    @ExperimentalPublishSubscribeApi
    suspend fun setSubscriptionProfile(
        participantIdToProfile: Map<ParticipantId, SubscriptionProfile>
    ) = suspendCoroutine { cont ->
        callClient.setSubscriptionProfile(
            participantIdToProfile,
            ResumeOnRequestResultListener(cont)
        )
    }.checkResult("setSubscriptionProfile")

    /**
     * Uses the data listener and returns the CallConfiguration payload; the token defaults to null
     * and is forwarded unchanged.
     */
    suspend fun callConfigFor(
        url: String,
        token: MeetingToken? = null
    ): CallConfiguration = suspendCoroutine { cont ->
        callClient.callConfigFor(url, token, ContinuationRequestListenerWithData(cont))
    }.checkResultWithData("callConfigFor")

    /**
     * update and remove also take a CustomTrackName, so the same name value is what later calls
     * pass.
     */
    suspend fun addCustomAudioTrack(
        name: CustomTrackName,
        source: CustomAudioSource
    ) = suspendCoroutine { cont ->
        callClient.addCustomAudioTrack(name, source, ResumeOnRequestResultListener(cont))
    }.checkResult("addCustomAudioTrack")

    /**
     * This takes the same name and source types as addCustomAudioTrack.
     */
    suspend fun updateCustomAudioTrack(
        name: CustomTrackName,
        source: CustomAudioSource
    ) = suspendCoroutine { cont ->
        callClient.updateCustomAudioTrack(name, source, ResumeOnRequestResultListener(cont))
    }.checkResult("updateCustomAudioTrack")

    /**
     * Only the name is passed; no source is needed to remove a track.
     */
    suspend fun removeCustomAudioTrack(
        name: CustomTrackName
    ) = suspendCoroutine { cont ->
        callClient.removeCustomAudioTrack(name, ResumeOnRequestResultListener(cont))
    }.checkResult("removeCustomAudioTrack")

    /**
     * This is the video counterpart of addCustomAudioTrack, with the same name-based pattern.
     */
    suspend fun addCustomVideoTrack(
        name: CustomTrackName,
        source: CustomVideoSource
    ) = suspendCoroutine { cont ->
        callClient.addCustomVideoTrack(name, source, ResumeOnRequestResultListener(cont))
    }.checkResult("addCustomVideoTrack")

    suspend fun updateCustomVideoTrack(
        name: CustomTrackName,
        source: CustomVideoSource
    ) = suspendCoroutine { cont ->
        callClient.updateCustomVideoTrack(name, source, ResumeOnRequestResultListener(cont))
    }.checkResult("updateCustomVideoTrack")

    /**
     * As with audio, removal takes only the name.
     */
    suspend fun removeCustomVideoTrack(
        name: CustomTrackName
    ) = suspendCoroutine { cont ->
        callClient.removeCustomVideoTrack(name, ResumeOnRequestResultListener(cont))
    }.checkResult("removeCustomVideoTrack")

    /**
     * From here on the members are synchronous. They do not suspend and do no result checking, and
     * each value comes straight from callClient at call time.
     */
    fun audioDevice(): String? = callClient.audioDevice()

    /**
     * This returns whatever callClient holds right now, which reflects updateSubscriptions calls
     * only once callClient has applied them.
     */
    @ExperimentalPublishSubscribeApi
    fun subscriptions(): Map<ParticipantId, SubscriptionSettings> =
        callClient.subscriptions()

    @ExperimentalPublishSubscribeApi
    fun subscriptionProfiles(): Map<SubscriptionProfile, MediaSubscriptionSettings> =
        callClient.subscriptionProfiles()

    fun inputs(): InputSettings = callClient.inputs()

    @ExperimentalPublishSubscribeApi
    fun publishing(): PublishingSettings = callClient.publishing()

    fun participants(): Participants = callClient.participants()

    fun callState(): CallState = callClient.callState()

    /**
     * The listener is registered on callClient itself; the wrapper keeps no list of listeners.
     */
    fun addListener(callClientListener: CallClientListener) =
        callClient.addListener(callClientListener)

    fun removeListener(callClientListener: CallClientListener) =
        callClient.removeListener(callClientListener)

    fun availableDevices(): AvailableDevices = callClient.availableDevices()

    fun activeSpeaker(): Participant? = callClient.activeSpeaker()

    /**
     * This is forwarded directly with no result check.
     */
    fun release() = callClient.release()

    /**
     * A property whose getter calls getNetworkStats on every read; nothing is cached, and the
     * value may be null.
     */
    val networkStats: NetworkStats?
        get() = callClient.getNetworkStats()

    /**
     * This is a plain pass-through read.
     */
    fun participantCounts(): ParticipantCounts = callClient.participantCounts()

    /**
     * Readings relate to startLocalAudioLevelObserver, but this call does not check whether the
     * observer is running.
     */
    fun localAudioLevel(): Float = callClient.localAudioLevel()

    /**
     * This is the remote counterpart of localAudioLevel(), keyed by participant.
     */
    fun remoteParticipantsAudioLevel(): Map<ParticipantId, Float> =
        callClient.remoteParticipantsAudioLevel()

    // Throws OperationFailedException when the request reported an error
    @Throws
    fun RequestResult.checkResult(operation: String) {
        // Declared as a member extension, this can only be called where a wrapper is in scope.
        // When error is null it returns normally. For example, operation "leave" with error msg
        // "timeout" produces "leave failed: timeout".
        this.error?.let {
            throw OperationFailedException("$operation failed: ${it.msg}")
        }
    }

    // Returns the request's data, or throws OperationFailedException when it reported an error
    @Throws
    fun <T> RequestResultWithData<T>.checkResultWithData(operation: String): T {
        // If error and success are both null, success!! raises NullPointerException instead of
        // OperationFailedException. For example, "startRecording" with error msg "busy" throws
        // "startRecording failed: busy".
        this.error?.let {
            // Throwing inside let ends the expression, so the elvis branch runs only when error is
            // null; success is then forced non-null.
            throw OperationFailedException("$operation failed: ${it.msg}")
        } ?: return this.success!!
    }
}
