/*
 * Helpers shared by the job tests: driving Robolectric's main looper, waiting for request
 * listeners and coroutines, joining clients with an event recorder, adding camera2 cameras and
 * resetting the shared context. The request helpers pass a listener that stores the answer, idle
 * the main looper once and fail if nothing came. They therefore suit requests answered through
 * work queued on that looper. joinedClient joins through dataResult after attaching Heard, so the
 * recorder sees every event from the join onward.
 */
package co.torvavel

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.util.Size
import co.torvavel.context.CallClientSharedContext
import co.torvavel.model.AvailableDevices
import co.torvavel.model.CallJoinData
import co.torvavel.model.CallState
import co.torvavel.model.MeetingToken
import co.torvavel.model.NetworkConnectionStatusUpdate
import co.torvavel.model.NetworkStats
import co.torvavel.model.Participant
import co.torvavel.model.ParticipantCounts
import co.torvavel.model.ParticipantId
import co.torvavel.model.ParticipantLeftReason
import co.torvavel.model.RequestListener
import co.torvavel.model.RequestListenerWithData
import co.torvavel.model.RequestResult
import co.torvavel.model.RequestResultWithData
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
import org.robolectric.RuntimeEnvironment
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder

/** Shared by the job tests: the main looper, request results, clients in a room, cameras. */

internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * A getter, so each read returns the application of the test that is running.
 */
internal val app: Context get() = RuntimeEnvironment.getApplication()

/** Makes a request with a listener, idles the main looper and returns what the listener got. */
internal fun requestResult(request: (RequestListener) -> Unit): RequestResult {
    var result: RequestResult? = null
    // The listener only stores the result, which is read after idle(); an answer that comes only
    // after idle() returns counts as unanswered.
    request { result = it }
    idle()
    return result ?: throw AssertionError("the request was not answered")
}

/**
 * Works like requestResult, for requests whose listener carries data, such as the join returning
 * CallJoinData.
 */
internal fun <T> dataResult(request: (RequestListenerWithData<T>) -> Unit): RequestResultWithData<T> {
    var answer: RequestResultWithData<T>? = null
    request(object : RequestListenerWithData<T> {
        override fun onRequestResult(result: RequestResultWithData<T>) { answer = result }
    })
    idle()
    return answer ?: throw AssertionError("the request was not answered")
}

/** Runs [block] as a coroutine that resumes on the main looper, idling the looper until it ends. */
internal fun <T> suspended(block: suspend () -> T): T {
    var outcome: Result<T>? = null
    // EmptyCoroutineContext has no dispatcher, so the block runs on this thread until it first
    // suspends and resumes wherever its awaited work resumes it; completion only stores the
    // Result.
    block.startCoroutine(Continuation(EmptyCoroutineContext) { outcome = it })
    // At most 100 idles, and none once the outcome is set; a coroutine that needs more turns is
    // reported as not finished.
    repeat(100) { if (outcome == null) idle() }
    // getOrThrow rethrows any exception the coroutine ended with.
    return (outcome ?: throw AssertionError("the coroutine did not finish")).getOrThrow()
}

/** A client that has joined [url], with a [Heard] listener added before the join. */
internal fun joinedClient(url: String, token: MeetingToken? = null): Pair<CallClient, Heard> {
    val client = CallClient(app)
    // Added before the join, so callbacks fired while joining are recorded too.
    val heard = Heard().also { client.addListener(it) }
    val joined = dataResult<CallJoinData> { client.join(url, token, listener = it) }
    // A failed join stops the test with the error's message.
    if (joined.isError) throw AssertionError("join failed: ${joined.error!!.msg}")
    return client to heard
}

/** Adds a camera2 camera with one 640x480 output size. */
internal fun addCamera(id: String, front: Boolean) {
    val cameraManager = app.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
    // Lens facing decides whether the camera is front or back.
    shadowOf(characteristics).set(
        CameraCharacteristics.LENS_FACING,
        if (front) CameraCharacteristics.LENS_FACING_FRONT else CameraCharacteristics.LENS_FACING_BACK
    )
    // The stream configuration map offers one size, 640x480, in PRIVATE format.
    shadowOf(characteristics).set(
        CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
        StreamConfigurationMapBuilder.newBuilder().addOutputSize(ImageFormat.PRIVATE, Size(640, 480)).build()
    )
    // Registered with the shadow camera manager under the given id.
    shadowOf(cameraManager).addCamera(id, characteristics)
}

/** Records every listener callback as (name, arguments), in order. */
internal class Heard : CallClientListener {
    /**
     * All callbacks append to this one list, so the order across different kinds of callback is
     * kept.
     */
    val events = mutableListOf<Pair<String, List<Any?>>>()

    /** The arguments of each callback of that name, in order. */
    fun of(name: String) = events.filter { it.first == name }.map { it.second }

    /**
     * The vararg arguments become a list, so a one-argument callback is read with
     * of(name).single().single().
     */
    private fun add(name: String, vararg args: Any?) { events += name to args.toList() }

    override fun onCallStateUpdated(state: CallState) = add("callState", state)
    override fun onInputsUpdated(inputSettings: InputSettings) = add("inputs", inputSettings)
    override fun onPublishingUpdated(publishingSettings: PublishingSettings) = add("publishing", publishingSettings)
    override fun onParticipantLeft(participant: Participant, reason: ParticipantLeftReason) = add("left", participant, reason)
    override fun onParticipantJoined(participant: Participant) = add("joined", participant)
    override fun onParticipantUpdated(participant: Participant) = add("updated", participant)
    override fun onActiveSpeakerChanged(activeSpeaker: Participant?) = add("activeSpeaker", activeSpeaker)
    override fun onError(message: String) = add("error", message)
    override fun onSubscriptionsUpdated(subscriptions: Map<ParticipantId, SubscriptionSettings>) = add("subscriptions", subscriptions)
    override fun onRemoteParticipantsAudioLevel(participantsAudioLevel: Map<ParticipantId, Float>) = add("remoteAudioLevel", participantsAudioLevel)
    override fun onLocalAudioLevel(audioLevel: Float) = add("localAudioLevel", audioLevel)
    override fun onSubscriptionProfilesUpdated(subscriptionProfiles: Map<SubscriptionProfile, MediaSubscriptionSettings>) = add("profiles", subscriptionProfiles)
    override fun onAvailableDevicesUpdated(availableDevices: AvailableDevices) = add("devices", availableDevices)
    override fun onAppMessage(message: String, from: ParticipantId) = add("appMessage", message, from)
    override fun onAppMessageFromRestApi(message: String) = add("appMessageFromRestApi", message)
    override fun onParticipantCountsUpdated(newParticipantCounts: ParticipantCounts) = add("counts", newParticipantCounts)
    override fun onNetworkStatsUpdated(newNetworkStatistics: NetworkStats) = add("networkStats", newNetworkStatistics)
    override fun onRecordingStarted(status: RecordingStatus) = add("recordingStarted", status)
    override fun onRecordingStopped(streamId: StreamId) = add("recordingStopped", streamId)
    /**
     * Multi-argument callbacks keep their parameter order, so recordingError lists the stream id
     * before the message.
     */
    override fun onRecordingError(streamId: StreamId, message: String) = add("recordingError", streamId, message)
    override fun onLiveStreamStarted(status: LiveStreamStatus) = add("liveStreamStarted", status)
    override fun onLiveStreamStopped(streamId: StreamId) = add("liveStreamStopped", streamId)
    override fun onLiveStreamError(streamId: StreamId, message: String) = add("liveStreamError", streamId, message)
    override fun onLiveStreamWarning(streamId: StreamId, message: String) = add("liveStreamWarning", streamId, message)
    override fun onTranscriptionStarted(status: TranscriptionStatus) = add("transcriptionStarted", status)
    override fun onTranscriptionStopped(updatedBy: ParticipantId?, stoppedByError: Boolean) = add("transcriptionStopped", updatedBy, stoppedByError)
    override fun onTranscriptionMessage(data: TranscriptionMessageData) = add("transcriptionMessage", data)
    override fun onTranscriptionError(message: String) = add("transcriptionError", message)
    override fun onNetworkConnectionStatusUpdated(status: NetworkConnectionStatusUpdate) = add("networkConnection", status)
}

/**
 * Forgets the shared-context clients that earlier tests left registered (Robolectric drops their
 * delayed releases between tests) and lets the context clean up, so the next client starts it anew.
 */
internal fun freshSharedContext() {
    // The private clients field is read by reflection; get(null) works only because the field is
    // static.
    val clients = CallClientSharedContext::class.java.getDeclaredField("clients").apply { isAccessible = true }
    (clients.get(null) as MutableSet<*>).clear()
    // A client with no members of its own, used only to pair an init with a release.
    val probe = object : CallClientSharedContext.Client {}
    CallClientSharedContext.initCallClientSharedContext(probe, app)
    // The probe is released right after it is initialised, so no client stays registered once this
    // returns.
    CallClientSharedContext.releaseCallClientSharedContext(probe)
}
