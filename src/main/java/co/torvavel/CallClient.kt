/*
 * Wraps a native call engine in a Kotlin client that is driven from one "user" thread, the looper
 * of its Handler. Most public calls serialize their arguments to JSON and pass them to a native
 * call together with an id from the request callback manager. The native side answers later
 * through onRequestCompleted, which is posted back to the user thread. Native events arrive as
 * JSON through eventListener, are decoded and posted to the handler, and then the visitor updates
 * the locked getter state before it notifies listeners. The plain getters return that cached
 * state, while the *Native variants query native code directly. release destroys the native handle
 * and the custom tracks at once, and releases the shared context a few seconds later.
 */
package co.torvavel

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.annotation.Keep
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import co.torvavel.context.CallClientSharedContext
import co.torvavel.event.DailyEventBase
import co.torvavel.event.DailyEventVisitor
import co.torvavel.exception.InvalidThreadException
import co.torvavel.internal.camera.BanubaVideoProcessor
import co.torvavel.internal.camera.CameraEnumerator
import co.torvavel.internal.camera.CameraVideoCapturer
import co.torvavel.model.AvailableDevices
import co.torvavel.model.CallConfiguration
import co.torvavel.model.CallJoinData
import co.torvavel.model.CallState
import co.torvavel.model.MeetingToken
import co.torvavel.model.NetworkConnectionStatusUpdate
import co.torvavel.model.NetworkStats
import co.torvavel.model.Participant
import co.torvavel.model.ParticipantCounts
import co.torvavel.model.ParticipantId
import co.torvavel.model.ParticipantLeftReason
import co.torvavel.model.ParticipantPermissionsUpdate
import co.torvavel.model.Participants
import co.torvavel.model.Recipient
import co.torvavel.model.RemoteParticipantUpdate
import co.torvavel.model.RequestError
import co.torvavel.model.RequestId
import co.torvavel.model.RequestListener
import co.torvavel.model.RequestListenerWithData
import co.torvavel.model.RequestResult
import co.torvavel.model.RequestResultWithData
import co.torvavel.model.TrackSubscriptionStateUpdate
import co.torvavel.model.VideoConstraints
import co.torvavel.model.customtrack.CustomAudioSource
import co.torvavel.model.customtrack.CustomTrackName
import co.torvavel.model.customtrack.CustomVideoSource
import co.torvavel.model.customtrack.CustomVideoSourceSurface
import co.torvavel.model.ice_config.IceConfig
import co.torvavel.model.livestream.LiveStreamEndpoints
import co.torvavel.model.livestream.LiveStreamStatus
import co.torvavel.model.livestream.StartLiveStreamProperties
import co.torvavel.model.recording.RecordingStatus
import co.torvavel.model.recording.StartRecordingProperties
import co.torvavel.model.streaming.StreamId
import co.torvavel.model.streaming.StreamingSettings
import co.torvavel.model.streaming.StreamingStartMode
import co.torvavel.model.streaming.StreamingUpdateSettings
import co.torvavel.model.transcription.StartTranscriptionProperties
import co.torvavel.model.transcription.TranscriptionMessageData
import co.torvavel.model.transcription.TranscriptionStatus
import co.torvavel.settings.AudioMediaTrackSettingsUpdate
import co.torvavel.settings.CameraInputSettingsUpdate
import co.torvavel.settings.ClientSettingsUpdate
import co.torvavel.settings.CustomVideoTrackPublishingSettingsUpdate
import co.torvavel.settings.Device
import co.torvavel.settings.Disable
import co.torvavel.settings.Enable
import co.torvavel.settings.InputSettings
import co.torvavel.settings.InputSettingsUpdate
import co.torvavel.settings.MicrophoneInputSettingsUpdate
import co.torvavel.settings.PublishingSettings
import co.torvavel.settings.PublishingSettingsUpdate
import co.torvavel.settings.ScreenVideoInputSettingsUpdate
import co.torvavel.settings.Torch
import co.torvavel.settings.Update
import co.torvavel.settings.VideoMediaTrackSettingsUpdate
import co.torvavel.settings.VideoProcessor
import co.torvavel.settings.ZoomRatio
import co.torvavel.settings.subscription.MediaSubscriptionSettings
import co.torvavel.settings.subscription.MediaSubscriptionSettingsUpdate
import co.torvavel.settings.subscription.SubscriptionProfile
import co.torvavel.settings.subscription.SubscriptionSettings
import co.torvavel.settings.subscription.SubscriptionSettingsUpdate
import co.torvavel.settings.subscription.SubscriptionState
import co.torvavel.settings.subscription.SubscriptionStateUpdate
import co.torvavel.util.CallClientGetterState
import co.torvavel.util.CallClientRequestGenericCallbackWithDataManager
import co.torvavel.util.EglUtils
import co.torvavel.util.LockedData
import co.torvavel.util.ScreenVideoCapturer
import co.torvavel.util.UpdateSerializer
import co.torvavel.util.subscriptionProfileSettingsUpdatesByProfileSerializer
import co.torvavel.util.subscriptionSettingsUpdatesByIdSerializer
import co.torvavel.util.subscriptionSettingsUpdatesByProfileSerializer
import co.torvavel.util.toParticipants
import co.torvavel.webrtc.AudioSource
import co.torvavel.webrtc.DefaultVideoEncoderFactory
import co.torvavel.webrtc.PeerConnectionFactory
import co.torvavel.webrtc.SoftwareVideoEncoderFactory
import co.torvavel.webrtc.SurfaceTextureHelper
import co.torvavel.webrtc.VideoCodecInfo
import co.torvavel.webrtc.VideoDecoderFactory
import co.torvavel.webrtc.VideoEncoder
import co.torvavel.webrtc.VideoEncoderFactory
import co.torvavel.webrtc.VideoSource
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * Client for one call. The optional lifecycle calls release when its owner is destroyed. The
 * optional handler decides which thread counts as the user thread; when none is given, the main
 * looper's thread is used. The constructor must run on that thread, because checkUserThread runs
 * in init.
 */
class CallClient(
    appContext: Context,
    lifecycle: Lifecycle? = null,
    handler: Handler? = null
) {

    /**
     * The one Json instance this client uses for every request it encodes and every native result
     * it decodes. It has default settings, so decoding a native result fails with a
     * SerializationException if a key is unknown to the model class.
     */
    internal val json = Json {}

    /**
     * Its looper defines the user thread. checkUserThread compares against it, runOnUserThread
     * runs inline on it, and every event and shared-context callback is posted to it.
     */
    private val handler: Handler = handler ?: Handler(Looper.getMainLooper())

    /**
     * Guards release against running twice. It is set before any teardown starts, so a second call
     * only logs.
     */
    private var released = false
    /**
     * The native handle, or null once release has run. requireNativePtr throws on null,
     * invokeCallbackOnListeners drops events on null, and the posted shared-context callbacks do
     * nothing on null.
     */
    private var nativePtr: Long? = null
    /**
     * A plain ArrayList with no locking. addListener, removeListener and invokeCallbackOnListeners
     * all call checkUserThread first, so the list is only touched on the user thread.
     */
    private val listeners: ArrayList<CallClientListener>
    /**
     * The cached state behind every getter. Each read and each write in this class also
     * synchronizes on this wrapper object, so a getter never sees a half-applied event.
     */
    private val state: LockedData<CallClientGetterState>
    /**
     * Custom video tracks by name. An entry is stored only after native code reports success for
     * the add or update. Entries are disposed on removal, on replacement and in release.
     */
    private val customVideoTracks = HashMap<CustomTrackName, CustomVideoTrackResources>()
    /**
     * Custom audio tracks by name. They follow the same rules as the video map, but each entry is
     * torn down with release().
     */
    private val customAudioTracks = HashMap<CustomTrackName, CustomAudioTrackResources>()
    /**
     * Hands out the request id for each native call and later matches it to the waiting listener.
     * When a serializer is given, it also decodes the success JSON.
     */
    private val requestCallbackManager = CallClientRequestGenericCallbackWithDataManager()
    /**
     * The same instance is registered with the shared context in init and handed back to
     * releaseCallClientSharedContext, so the context can find this client again.
     */
    private val sharedContextClient: CallClientSharedContext.Client

    init {
        // Only the application context is passed to PeerConnectionFactory and kept (weakly) in
        // appContextRef.
        val applicationContext = appContext.applicationContext

        // These callbacks come from the shared context, possibly off the user thread. Each one
        // posts its work to the handler, because setInputsEnabled, updateInputs and listener
        // dispatch expect the user thread.
        sharedContextClient = object : CallClientSharedContext.Client {
            override fun onDevicesChanged() {
                this@CallClient.handler.post {
                    // Audio routing is only reconfigured while the call is joined or joining
                    val callState = callState()
                    // The audio manager is only used on API 23 and above; that check and the
                    // call-state check together gate the route change.
                    if ((callState == CallState.joined || callState == CallState.joining) &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ) {
                        CallClientSharedContext.getAudioManager()?.configureDefaultAudioRoute()
                    }
                    // The native device-change trigger runs in any call state, as long as the
                    // client has not been released.
                    nativePtr?.let { nativeTriggerOnDeviceChange(it) }
                }
            }

            override fun onCameraDisconnected() {
                this@CallClient.handler.post {
                    // nativePtr?.let only serves as a "not released" check; the handle itself is
                    // not used.
                    nativePtr?.let {
                        // When the camera is lost, it is switched off through the normal input
                        // update path. The native side then reports the change back through
                        // onInputsUpdated, and the cached inputs follow.
                        setInputsEnabled(camera = false)
                    }
                }
            }

            override fun onCameraInitError(message: String) {
                this@CallClient.handler.post {
                    nativePtr?.let {
                        // A camera init error both turns the camera input off and reports the
                        // message to every listener's onError.
                        setInputsEnabled(camera = false)
                        invokeCallbackOnListeners { listener -> listener.onError(message) }
                    }
                }
            }

            override fun onScreenShareError(message: String) {
                this@CallClient.handler.post {
                    nativePtr?.let {
                        // Screen share errors are only reported; no input is changed.
                        invokeCallbackOnListeners { listener -> listener.onError(message) }
                    }
                }
            }

            override fun onScreenShareStopped() {
                this@CallClient.handler.post {
                    nativePtr?.let {
                        // Sends Disable for screen video. updateInputs only demands a projection
                        // intent for Enable, so this path cannot throw for a missing intent.
                        updateInputs(
                            InputSettingsUpdate(
                                screenVideo = ScreenVideoInputSettingsUpdate(Disable())
                            )
                        )
                    }
                }
            }
        }

        // This runs before the lifecycle observer, the shared context and the native handle are
        // set up. Constructing on the wrong thread therefore throws InvalidThreadException before
        // anything has been registered.
        checkUserThread()

        if (lifecycle != null) {
            // Ties the client to its owner's destruction, so release runs without an explicit
            // call.
            lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    Log.d(TAG, "CallClient onDestroy has been invoked")
                    release()
                }
            })
        }

        // PeerConnectionFactory is initialized on each construction, before any native handle
        // exists.
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(applicationContext)
                .createInitializationOptions()
        )

        listeners = ArrayList()

        // Registers this client with the process-wide shared context, which then delivers the
        // device, camera and screen share callbacks defined above.
        CallClientSharedContext.initCallClientSharedContext(
            sharedContextClient,
            appContext,
            true
        )

        // appContextRef lives in the companion, so each new client overwrites it. Because it is a
        // WeakReference, it does not keep the context alive.
        appContextRef = WeakReference(applicationContext)

        // A handle of 0 counts as failure. For example, if new_() returns 0, takeIf yields null
        // and !! throws a NullPointerException, which aborts construction.
        val ptr = new_().takeIf { it != 0L }!!
        // The delegate is set before nativePtr is stored, so the handle is published only after
        // native code can reach this object.
        nativeSetDelegate(ptr, this)
        nativePtr = ptr

        // State is created last, because CallClientGetterState receives this client.
        state = LockedData(CallClientGetterState(this))
    }

    /**
     * Runs on the user thread, since eventListener posts each visit to the handler. Most handlers
     * update the cached state inside the lock and then notify listeners outside it. Getter calls
     * made from a listener therefore see the new state.
     */
    private val eventVisitor = object : DailyEventVisitor {
        override fun onParticipantJoined(participant: Participant) {
            synchronized(state) {
                state.get().onParticipantJoined(participant)
            }
            invokeCallbackOnListeners { it.onParticipantJoined(participant) }
        }

        override fun onParticipantUpdated(participant: Participant) {
            synchronized(state) {
                state.get().onParticipantUpdated(participant)
            }
            invokeCallbackOnListeners { it.onParticipantUpdated(participant) }
        }

        // The active speaker may be null, and null is stored and forwarded as is.
        override fun onActiveSpeakerChanged(participant: Participant?) {
            synchronized(state) {
                state.get().onActiveSpeakerChanged(participant)
            }
            invokeCallbackOnListeners { it.onActiveSpeakerChanged(participant) }
        }

        override fun onAvailableDevicesUpdated(availableDevices: AvailableDevices) {
            synchronized(state) {
                state.get().onAvailableDevicesUpdated(availableDevices)
            }
            invokeCallbackOnListeners { it.onAvailableDevicesUpdated(availableDevices) }
        }

        // Errors are forwarded to listeners only; nothing is cached.
        override fun onError(message: String) {
            invokeCallbackOnListeners { it.onError(message) }
        }

        override fun onCallStateUpdated(state: CallState, callConfiguration: CallConfiguration?) {
            synchronized(this@CallClient.state) {
                this@CallClient.state.get().onCallStateUpdated(state, callConfiguration)
            }
            // Listeners get only the call state; the configuration is kept in the cached state.
            invokeCallbackOnListeners { it.onCallStateUpdated(state) }
        }

        override fun onInputsUpdated(inputSettings: InputSettings) {
            synchronized(this@CallClient.state) {
                // This compares the old cached inputs with the new ones before onInputsUpdated
                // overwrites them. The screen video source is disposed only on an
                // enabled-to-disabled change, for example true to false, and not on false to
                // false.
                if (state.get().inputs.screenVideo.isEnabled && !inputSettings.screenVideo.isEnabled) {
                    CallClientMedia.disposeScreenVideoSource()
                }

                state.get().onInputsUpdated(inputSettings)
            }
            invokeCallbackOnListeners { it.onInputsUpdated(inputSettings) }
        }

        override fun onSubscriptionsUpdated(subscriptionSettings: Map<ParticipantId, SubscriptionSettings>) {
            synchronized(state) {
                state.get().onSubscriptionsUpdated(subscriptionSettings)
            }
            invokeCallbackOnListeners { it.onSubscriptionsUpdated(subscriptionSettings) }
        }

        override fun onRemoteParticipantsAudioLevel(participantsAudioLevel: Map<ParticipantId, Float>) {
            // Wraps the map as read-only, and the same wrapper is stored in state and passed to
            // listeners. Neither side can change what the other sees through it.
            val participantsAudioLevel = Collections.unmodifiableMap(participantsAudioLevel)
            synchronized(state) {
                state.get().onRemoteParticipantsAudioLevel(participantsAudioLevel)
            }
            invokeCallbackOnListeners { it.onRemoteParticipantsAudioLevel(participantsAudioLevel) }
        }

        override fun onLocalAudioLevel(audioLevel: Float) {
            synchronized(state) {
                state.get().onLocalAudioLevel(audioLevel)
            }
            invokeCallbackOnListeners { it.onLocalAudioLevel(audioLevel) }
        }

        override fun onSubscriptionProfilesUpdated(subscriptionProfileSettings: Map<SubscriptionProfile, MediaSubscriptionSettings>) {
            synchronized(state) {
                state.get().onSubscriptionProfilesUpdated(subscriptionProfileSettings)
            }
            invokeCallbackOnListeners { it.onSubscriptionProfilesUpdated(subscriptionProfileSettings) }
        }

        override fun onPublishingUpdated(publishingSettings: PublishingSettings) {
            synchronized(state) {
                state.get().onPublishingUpdated(publishingSettings)
            }
            invokeCallbackOnListeners { it.onPublishingUpdated(publishingSettings) }
        }

        // The reason is only passed to listeners; the cached state removes the participant without
        // it.
        override fun onParticipantLeft(participant: Participant, reason: ParticipantLeftReason) {
            synchronized(state) {
                state.get().onParticipantLeft(participant)
            }
            invokeCallbackOnListeners { it.onParticipantLeft(participant, reason) }
        }

        override fun onAppMessage(msgData: JsonElement?, from: String) {
            // The message is handed to listeners as a JSON string re-encoded from the element, not
            // as the element itself.
            val data = json.encodeToString(msgData)

            // The sender "api" marks a message from the REST API. Any other sender must be a UUID
            // string, because UUID.fromString throws IllegalArgumentException otherwise.
            if (from == "api") {
                invokeCallbackOnListeners { it.onAppMessageFromRestApi(data) }
            } else {
                val id = ParticipantId(UUID.fromString(from))
                invokeCallbackOnListeners { it.onAppMessage(data, id) }
            }
        }

        override fun onRequestCompleted(requestId: RequestId, requestError: RequestError?, requestSuccess: JsonElement?) {
            // This already runs on the user thread, but it is posted again. The request listener
            // therefore runs in a later handler message, after the current event's dispatch has
            // finished.
            postToUserThread {
                requestCallbackManager.onCallbackReceived(
                    requestId,
                    RequestResultWithData(requestError, requestSuccess)
                )
            }
        }

        // Participant counts are cached before listeners are told, like the other state events.
        override fun onParticipantCountsUpdated(newParticipantCounts: ParticipantCounts) {
            synchronized(state) {
                state.get().onParticipantCountsUpdated(newParticipantCounts)
            }
            invokeCallbackOnListeners { it.onParticipantCountsUpdated(newParticipantCounts) }
        }

        override fun onNetworkStatsUpdated(newNetworkStats: NetworkStats) {
            synchronized(state) {
                state.get().onNetworkStatsUpdated(newNetworkStats)
            }
            invokeCallbackOnListeners { it.onNetworkStatsUpdated(newNetworkStats) }
        }

        // Recording, live stream, transcription and network connection events are forwarded only.
        // None of them changes the cached state.
        override fun onRecordingStarted(status: RecordingStatus) {
            invokeCallbackOnListeners { it.onRecordingStarted(status) }
        }

        override fun onRecordingStopped(streamId: StreamId) {
            invokeCallbackOnListeners { it.onRecordingStopped(streamId) }
        }

        override fun onRecordingError(streamId: StreamId, error: String) {
            invokeCallbackOnListeners { it.onRecordingError(streamId, error) }
        }

        override fun onLiveStreamStarted(status: LiveStreamStatus) {
            invokeCallbackOnListeners { it.onLiveStreamStarted(status) }
        }

        override fun onLiveStreamStopped(streamId: StreamId) {
            invokeCallbackOnListeners { it.onLiveStreamStopped(streamId) }
        }

        override fun onLiveStreamError(streamId: StreamId, error: String) {
            invokeCallbackOnListeners { it.onLiveStreamError(streamId, error) }
        }

        override fun onLiveStreamWarning(streamId: StreamId, msg: String) {
            invokeCallbackOnListeners { it.onLiveStreamWarning(streamId, msg) }
        }

        override fun onTranscriptionStarted(status: TranscriptionStatus) {
            invokeCallbackOnListeners { it.onTranscriptionStarted(status) }
        }

        override fun onTranscriptionStopped(updatedBy: ParticipantId?, stoppedByError: Boolean) {
            invokeCallbackOnListeners { it.onTranscriptionStopped(updatedBy, stoppedByError) }
        }

        override fun onTranscriptionMessage(message: TranscriptionMessageData) {
            invokeCallbackOnListeners { it.onTranscriptionMessage(message) }
        }

        override fun onTranscriptionError(message: String) {
            invokeCallbackOnListeners { it.onTranscriptionError(message) }
        }

        override fun onNetworkConnectionStatusUpdated(status: NetworkConnectionStatusUpdate) {
            invokeCallbackOnListeners { it.onNetworkConnectionStatusUpdated(status) }
        }

    }

    /**
     * One Beta instance per client. It delegates to this client.
     */
    val beta: Beta = Beta()

    /**
     * Joins the call at url. The optional token and settings are passed through as strings. The
     * result arrives decoded as CallJoinData.
     */
    fun join(
        url: String,
        meetingToken: MeetingToken? = null,
        clientSettings: ClientSettingsUpdate? = null,
        listener: RequestListenerWithData<CallJoinData>
    ) = runOnUserThread {
        // The handle is fetched once, before the request is made, so a released client throws here
        // before any request id is allocated.
        val ptr = requireNativePtr()
        var clientSettingsJson: String? = null
        if (clientSettings != null) {
            val settingsJson = json.encodeToString<ClientSettingsUpdate>(clientSettings)
            clientSettingsJson = settingsJson
            // The full client settings JSON is written to the debug log.
            Log.d(TAG, settingsJson)
        }
        // The serializer lets the manager decode the native success JSON into CallJoinData before
        // it calls the listener.
        requestCallbackManager.makeRequest(listener, CallJoinData.serializer()) { requestId ->
            nativeJoin(ptr, requestId.id, url, meetingToken?.token, clientSettingsJson)
        }
        // The audio manager is told about the active call as soon as the join request is issued,
        // without waiting for the result. It is skipped below API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CallClientSharedContext.getAudioManager()?.clientInActiveCall(this)
        }
    }

    /**
     * Like most request methods here, it resolves the handle inside the request lambda, so a
     * released client throws from requireNativePtr.
     */
    fun setUserName(userName: String, listener: RequestListener? = null) = runOnUserThread {
        requestCallbackManager.makeRequest(listener) { requestId ->
            nativeSetUserName(requireNativePtr(), requestId.id, userName)
        }
    }

    /**
     * A null proxy URL is passed to native code as null.
     */
    fun setProxyUrl(proxyUrl: String?, listener: RequestListener? = null) = runOnUserThread {
        requestCallbackManager.makeRequest(listener) { requestId ->
            nativeSetProxyUrl(requireNativePtr(), requestId.id, proxyUrl)
        }
    }


    /**
     * A null config is sent as a null string instead of being encoded.
     */
    fun setIceConfig(iceConfig: IceConfig?, listener: RequestListener? = null) {
        runOnUserThread {
            val iceConfigJson = if (iceConfig != null) {
                json.encodeToString<IceConfig>(iceConfig)
            } else {
                null
            }
            requestCallbackManager.makeRequest(listener) { requestId ->
                nativeSetIceConfig(requireNativePtr(), requestId.id, iceConfigJson)
            }
        }
    }

    /**
     * The whole permissions update is encoded with the client's Json and sent as one string.
     */
    fun updatePermissions(
        update: ParticipantPermissionsUpdate,
        listener: RequestListener? = null
    ) = runOnUserThread {
        val updateJson = json.encodeToString(update)
        requestCallbackManager.makeRequest(listener) { requestId ->
            nativeUpdatePermissions(requireNativePtr(), requestId.id, updateJson)
        }
    }

    /**
     * All participants' updates travel in one request, encoded as a JSON map keyed by participant
     * id.
     */
    fun updateRemoteParticipants(
        updatesById: Map<ParticipantId, RemoteParticipantUpdate>,
        listener: RequestListener? = null
    ) = runOnUserThread {
        val updatesJson = json.encodeToString(updatesById)
        requestCallbackManager.makeRequest(listener) { requestId ->
            nativeUpdateRemoteParticipants(requireNativePtr(), requestId.id, updatesJson)
        }
    }

    /**
     * The ids are sent as a JSON list in a single request.
     */
    fun ejectRemoteParticipants(
        ids: List<ParticipantId>,
        listener: RequestListener? = null
    ) = runOnUserThread {
        val idsJson = json.encodeToString(ids)
        requestCallbackManager.makeRequest(listener) { requestId ->
            nativeEjectRemoteParticipants(requireNativePtr(), requestId.id, idsJson)
        }
    }

    /**
     * The recipient is resolved on the calling thread. Recipient.All becomes a null participant
     * id. Recipient.Participant becomes its UUID string.
     */
    fun sendAppMessage(
        message: String,
        recipient: Recipient,
        listener: RequestListener? = null
    ) {
        val participantId = when (recipient) {
            is Recipient.Participant -> recipient.id
            is Recipient.All -> null
        }
        runOnUserThread {
            requestCallbackManager.makeRequest(listener) { requestId ->
                nativeSendAppMessage(requireNativePtr(), requestId.id, message, participantId?.uuid?.toString())
            }
        }
    }

    /**
     * Screen sharing needs the media projection result Intent. The Intent is stored before the
     * enable is sent.
     */
    fun startScreenShare(
        mediaProjectionPermissionResultData: Intent,
        listener: RequestListener? = null
    ) {
        Log.i("StaticCallClient", "startScreenShare invoked: $mediaProjectionPermissionResultData")
        // The order matters: updateInputs throws a RuntimeException when enabling screen video
        // while no projection intent is stored.
        setScreenShareProjectionIntent(mediaProjectionPermissionResultData)
        updateInputs(
            InputSettingsUpdate(
                screenVideo = ScreenVideoInputSettingsUpdate(Enable())
            ),
            listener
        )
    }

    /**
     * Stores the Intent in the companion's AtomicReference, so it is visible to every client in
     * the process.
     */
    fun setScreenShareProjectionIntent(mediaProjectionPermissionResultData: Intent) {
        screenShareProjectionIntent.set(mediaProjectionPermissionResultData)
    }

    fun stopScreenShare(listener: RequestListener? = null) {
        Log.i("StaticCallClient", "stopScreenShare invoked.")
        // The screen source is disposed at once on the calling thread, before native code is asked
        // to disable the input. onInputsUpdated may dispose it again when the change comes back.
        CallClientMedia.disposeScreenVideoSource()

        updateInputs(
            InputSettingsUpdate(
                screenVideo = ScreenVideoInputSettingsUpdate(Disable())
            ),
            listener
        )
    }

    /**
     * Fetches the call configuration for url without joining. The result is decoded into
     * CallConfiguration.
     */
    fun callConfigFor(
        url: String,
        token: MeetingToken? = null,
        listener: RequestListenerWithData<CallConfiguration>
    ) = runOnUserThread {
        requestCallbackManager.makeRequest(listener, CallConfiguration.serializer()) { requestId ->
            nativeCallConfigFor(requireNativePtr(), requestId.id, url, token?.token)
        }
    }

    /**
     * Changing the audio device is expressed as a microphone deviceId input update, so it follows
     * the same request and event path as other input changes.
     */
    fun setAudioDevice(deviceId: String, listener: RequestListener? = null) = updateInputs(
        InputSettingsUpdate(
            microphone = MicrophoneInputSettingsUpdate(
                settings = AudioMediaTrackSettingsUpdate(deviceId = Device(deviceId))
            )
        ),
        listener
    )

    /**
     * Read from the shared audio manager, not from cached state. It returns null when there is no
     * audio manager.
     */
    fun audioDevice(): String? = CallClientSharedContext.getAudioManager()?.getAudioDevice()

    /**
     * Used to update the inputs in a Daily Call.
     *
     * @param inputSettings needs to be a [InputSettingsUpdate]. This is the place that enables the
     *   streaming of audio or video from the device.
     * @param listener listener for completion callbacks of the call.
     */
    fun updateInputs(
        inputSettings: Update<InputSettingsUpdate>,
        listener: RequestListener? = null
    ) {
        // These checks run on the calling thread before anything is posted, so their exceptions
        // reach the caller directly. They only apply to a concrete InputSettingsUpdate; other
        // Update variants skip them.
        if (inputSettings is InputSettingsUpdate) {
            (inputSettings.screenVideo as? ScreenVideoInputSettingsUpdate)?.let { screenVideo ->
                if (screenVideo.isEnabled is Enable && screenShareProjectionIntent.get() == null) {
                    // For example, startScreenShare avoids this by storing the Intent first. A
                    // direct updateInputs with Enable and no stored Intent throws here.
                    throw RuntimeException("Not allowed to invoke updateInputs to enable the screen share before invoking setScreenShareProjectionIntent.")
                }
            }

            (inputSettings.camera as? CameraInputSettingsUpdate)?.let { camera ->
                (camera.settings as? VideoMediaTrackSettingsUpdate)?.let { settings ->
                    (settings.processor as? VideoProcessor)?.let { embeddedProcessor ->
                        if (embeddedProcessor.isEnabled) {
                            // The plugin check runs only when the embedded video processor is
                            // enabled in this update. A disabled or absent processor skips it.
                            BanubaVideoProcessor.checkPluginVersionCode()
                        }
                    }
                }
            }
        }
        runOnUserThread {
            // UpdateSerializer wraps the plain serializer so the whole Update value, whatever its
            // variant, can be encoded.
            val inputSettingsJson = json.encodeToString(
                UpdateSerializer(InputSettingsUpdate.serializer()),
                inputSettings
            )
            requestCallbackManager.makeRequest(listener) { requestId ->
                nativeUpdateInputs(requireNativePtr(), requestId.id, inputSettingsJson)
            }
        }
    }

    /**
     * Updates subscriptions per participant id only; no profile map is sent.
     */
    fun updateSubscriptionsForParticipants(
        forParticipants: Map<ParticipantId, Update<SubscriptionSettingsUpdate>>,
        listener: RequestListener? = null
    ) = sendSubscriptionsUpdate(forParticipants, null, listener)

    /**
     * Updates subscriptions per profile only; no participant map is sent.
     */
    fun updateSubscriptionsForParticipantsWithProfiles(
        forParticipantsWithProfiles: Map<SubscriptionProfile, Update<SubscriptionSettingsUpdate>>,
        listener: RequestListener? = null
    ) = sendSubscriptionsUpdate(null, forParticipantsWithProfiles, listener)

    /**
     * Either map may be null, and a null map is sent to native code as a null string.
     */
    fun updateSubscriptions(
        forParticipants: Map<ParticipantId, Update<SubscriptionSettingsUpdate>>?,
        forParticipantsWithProfiles: Map<SubscriptionProfile, Update<SubscriptionSettingsUpdate>>?,
        listener: RequestListener? = null
    ) = sendSubscriptionsUpdate(forParticipants, forParticipantsWithProfiles, listener)

    /**
     * Encodes the profile updates with a serializer made for maps keyed by SubscriptionProfile.
     */
    fun updateSubscriptionProfiles(
        subscriptionProfiles: Map<SubscriptionProfile, Update<MediaSubscriptionSettingsUpdate>>,
        listener: RequestListener? = null
    ) = runOnUserThread {
        Log.d(TAG, "updateSubscriptionProfiles has been invoked")
        val profilesJson = json.encodeToString(
            subscriptionProfileSettingsUpdatesByProfileSerializer,
            subscriptionProfiles
        )
        requestCallbackManager.makeRequest(listener) { requestId ->
            nativeUpdateSubscriptionProfiles(requireNativePtr(), requestId.id, profilesJson)
        }
    }

    /**
     * Returns the map reference held in the cached state. The lock only covers reading the field.
     */
    fun subscriptions(): Map<ParticipantId, SubscriptionSettings> {
        synchronized(state) {
            return state.get().subscriptions
        }
    }

    fun subscriptionProfiles(): Map<SubscriptionProfile, MediaSubscriptionSettings> {
        synchronized(state) {
            return state.get().subscriptionProfiles
        }
    }

    /**
     * Queries native code directly instead of the cache. It must run on the user thread, because
     * requireNativePtr checks that, and it throws after release.
     */
    internal fun subscriptionProfilesNative(): Map<SubscriptionProfile, MediaSubscriptionSettings> {
        val nativeJson = nativeSubscriptionProfiles(requireNativePtr())
        return json.decodeFromString(nativeJson)
    }

    /**
     * Returns the inputs as last reported by onInputsUpdated, not a live native query.
     */
    fun inputs(): InputSettings {
        synchronized(state) {
            return state.get().inputs
        }
    }

    /**
     * A direct native query. The JSON it returns must decode into InputSettings, or
     * decodeFromString throws.
     */
    internal fun inputsNative(): InputSettings {
        val nativeJson = nativeInputs(requireNativePtr())
        return json.decodeFromString(nativeJson)
    }

    /**
     * The Update is encoded with UpdateSerializer and logged before it is sent.
     */
    fun updatePublishing(
        publishSettings: Update<PublishingSettingsUpdate>,
        listener: RequestListener? = null
    ) {
        runOnUserThread {
            val publishSettingsJson = json.encodeToString(
                UpdateSerializer(PublishingSettingsUpdate.serializer()),
                publishSettings
            )
            Log.d(TAG, "Update publishing: $publishSettingsJson")
            requestCallbackManager.makeRequest(listener) { requestId ->
                nativeUpdatePublishing(requireNativePtr(), requestId.id, publishSettingsJson)
            }
        }
    }

    /**
     * Returns the publishing settings from the last onPublishingUpdated event.
     */
    fun publishing(): PublishingSettings {
        synchronized(state) {
            return state.get().publishing
        }
    }

    /**
     * Logs the raw native JSON before decoding it.
     */
    internal fun publishingNative(): PublishingSettings {
        val nativeJson = nativePublishing(requireNativePtr())
        Log.d(TAG, "nativePublishing => $nativeJson")
        return json.decodeFromString(nativeJson)
    }

    /**
     * The Participants value is built by the cached state from what it has collected through the
     * join, update and leave events.
     */
    fun participants(): Participants {
        synchronized(state) {
            return state.get().participants()
        }
    }

    /**
     * The native participants result is turned into Participants by the toParticipants extension.
     */
    internal fun participantsNative(): Participants {
        return nativeParticipants(requireNativePtr()).toParticipants()
    }

    /**
     * Returns the counts from the last onParticipantCountsUpdated event.
     */
    fun participantCounts(): ParticipantCounts {
        synchronized(state) {
            return state.get().participantCounts
        }
    }

    /**
     * Null until the first network stats event has been cached.
     */
    fun getNetworkStats(): NetworkStats? {
        synchronized(state) {
            return state.get().networkStats
        }
    }

    /**
     * A null native result gives null instead of a decode attempt.
     */
    internal fun getNetworkStatsNative(): NetworkStats? {
        val nativeJson = nativeGetNetworkStats(requireNativePtr())
        return nativeJson?.let { json.decodeFromString<NetworkStats?>(it) }
    }

    /**
     * Read by the device-change callback to decide on audio routing, and by callers.
     */
    fun callState(): CallState {
        synchronized(state) {
            return state.get().callState
        }
    }

    /**
     * Starts a live stream to the given endpoints. The listener receives the decoded StreamId.
     */
    fun startLiveStream(
        endpoints: LiveStreamEndpoints,
        streamingSettings: StreamingSettings? = null,
        streamId: StreamId? = null,
        forceNew: StreamingStartMode = StreamingStartMode.onlyIfNotAlreadyStreaming,
        listener: RequestListenerWithData<StreamId>? = null
    ) {
        // Maps the start mode to a flag: onlyIfNotAlreadyStreaming gives false and forceNew gives
        // true. The when is exhaustive over both values.
        val forceNewStream = when (forceNew) {
            StreamingStartMode.onlyIfNotAlreadyStreaming -> false
            StreamingStartMode.forceNew -> true
        }
        runOnUserThread {
            // All start arguments, including a null settings value or a null stream id, go into
            // one StartLiveStreamProperties JSON.
            val propertiesJson = json.encodeToString(
                StartLiveStreamProperties(endpoints, streamingSettings, streamId, forceNewStream)
            )
            requestCallbackManager.makeRequest(listener, StreamId.serializer()) { requestId ->
                nativeStartLiveStream(requireNativePtr(), requestId.id, propertiesJson)
            }
        }
    }

    /**
     * Endpoints are encoded with the Preconfigured serializer. A null stream id is sent as null
     * instead of a UUID string.
     */
    fun addLiveStreamingEndpoints(
        endpoints: LiveStreamEndpoints.Preconfigured,
        streamId: StreamId? = null,
        listener: RequestListener? = null
    ) = runOnUserThread {
        requestCallbackManager.makeRequest(listener) { requestId ->
            nativeAddLiveStreamingEndpoints(requireNativePtr(), requestId.id, json.encodeToString(LiveStreamEndpoints.Preconfigured.serializer(), endpoints), streamId?.id?.toString())
        }
    }

    /**
     * The same encoding as addLiveStreamingEndpoints, but for removal.
     */
    fun removeLiveStreamingEndpoints(
        endpoints: LiveStreamEndpoints.Preconfigured,
        streamId: StreamId? = null,
        listener: RequestListener? = null
    ) = runOnUserThread {
        requestCallbackManager.makeRequest(listener) { requestId ->
            nativeRemoveLiveStreamingEndpoints(requireNativePtr(), requestId.id, json.encodeToString(LiveStreamEndpoints.Preconfigured.serializer(), endpoints), streamId?.id?.toString())
        }
    }

    /**
     * A null stream id is passed to native code as null.
     */
    fun stopLiveStream(
        streamId: StreamId? = null,
        listener: RequestListener? = null
    ) = runOnUserThread {
        requestCallbackManager.makeRequest(listener) { requestId ->
            nativeStopLiveStream(requireNativePtr(), requestId.id, streamId?.id?.toString())
        }
    }

    /**
     * The settings are encoded with the StreamingUpdateSettings serializer; the stream id is sent
     * as a string or null.
     */
    fun updateLiveStream(
        streamingSettings: StreamingUpdateSettings,
        streamId: StreamId? = null,
        listener: RequestListener? = null
    ) = runOnUserThread {
        requestCallbackManager.makeRequest(listener) { requestId ->
            nativeUpdateLiveStream(requireNativePtr(), requestId.id, json.encodeToString(StreamingUpdateSettings.serializer(), streamingSettings), streamId?.id?.toString())
        }
    }

    /**
     * The same flag mapping as startLiveStream. The listener receives the decoded StreamId of the
     * recording.
     */
    fun startRecording(
        streamingSettings: StreamingSettings? = null,
        streamId: StreamId? = null,
        forceNew: StreamingStartMode = StreamingStartMode.onlyIfNotAlreadyStreaming,
        listener: RequestListenerWithData<StreamId>? = null
    ) {
        val forceNewStream = when (forceNew) {
            StreamingStartMode.onlyIfNotAlreadyStreaming -> false
            StreamingStartMode.forceNew -> true
        }
        runOnUserThread {
            val propertiesJson = json.encodeToString(
                StartRecordingProperties(streamingSettings, streamId, forceNewStream)
            )
            requestCallbackManager.makeRequest(listener, StreamId.serializer()) { requestId ->
                nativeStartRecording(requireNativePtr(), requestId.id, propertiesJson)
            }
        }
    }

    /**
     * A null stream id is passed to native code as null.
     */
    fun stopRecording(streamId: StreamId? = null, listener: RequestListener? = null) {
        runOnUserThread {
            requestCallbackManager.makeRequest(listener) { requestId ->
                nativeStopRecording(requireNativePtr(), requestId.id, streamId?.id?.toString())
            }
        }
    }

    fun updateRecording(
        streamingSettings: StreamingUpdateSettings,
        streamId: StreamId? = null,
        listener: RequestListener? = null
    ) {
        runOnUserThread {
            // Encoding happens inside runOnUserThread, so an encoding error surfaces on the user
            // thread.
            val settingsJson = json.encodeToString(streamingSettings)
            val streamIdString = streamId?.id?.toString()
            requestCallbackManager.makeRequest(listener) { requestId ->
                nativeUpdateRecording(requireNativePtr(), requestId.id, settingsJson, streamIdString)
            }
        }
    }

    fun startTranscription(
        properties: StartTranscriptionProperties,
        listener: RequestListener? = null
    ) {
        // Unlike most methods here, the properties are encoded on the calling thread before
        // posting. An encoding failure therefore throws to the caller.
        val jsonProperties = json.encodeToString(properties)
        runOnUserThread {
            requestCallbackManager.makeRequest(listener) { requestId ->
                nativeStartTranscription(requireNativePtr(), requestId.id, jsonProperties)
            }
        }
    }

    fun stopTranscription(listener: RequestListener? = null) {
        runOnUserThread {
            requestCallbackManager.makeRequest(listener) { requestId ->
                nativeStopTranscription(requireNativePtr(), requestId.id)
            }
        }
    }

    /**
     * A null interval is sent as 0. Only the request's success or failure reaches the listener;
     * the levels themselves arrive as onRemoteParticipantsAudioLevel events.
     */
    fun startRemoteParticipantsAudioLevelObserver(
        intervalMs: Long? = null,
        listener: RequestListener? = null
    ) {
        runOnUserThread {
            requestCallbackManager.makeRequest(listener) { requestId ->
                nativeStartRemoteParticipantsAudioLevelObserver(requireNativePtr(), requestId.id, intervalMs ?: 0L)
            }
        }
    }

    /**
     * Stops the remote observer. Cached levels are not cleared here.
     */
    fun stopRemoteParticipantsAudioLevelObserver(listener: RequestListener? = null) {
        runOnUserThread {
            requestCallbackManager.makeRequest(listener) { requestId ->
                nativeStopRemoteParticipantsAudioLevelObserver(requireNativePtr(), requestId.id)
            }
        }
    }

    /**
     * A null interval is sent as 0, the same as for the remote observer. The levels arrive through
     * onLocalAudioLevel.
     */
    fun startLocalAudioLevelObserver(intervalMs: Long? = null, listener: RequestListener? = null) {
        runOnUserThread {
            requestCallbackManager.makeRequest(listener) { requestId ->
                nativeStartLocalAudioLevelObserver(requireNativePtr(), requestId.id, intervalMs ?: 0L)
            }
        }
    }

    fun stopLocalAudioLevelObserver(listener: RequestListener? = null) {
        runOnUserThread {
            requestCallbackManager.makeRequest(listener) { requestId ->
                nativeStopLocalAudioLevelObserver(requireNativePtr(), requestId.id)
            }
        }
    }

    /**
     * Returns the read-only map stored by the last remote audio level event.
     */
    fun remoteParticipantsAudioLevel(): Map<ParticipantId, Float> {
        synchronized(state) {
            return state.get().participantsAudioLevel
        }
    }

    /**
     * Returns the value stored by the last onLocalAudioLevel event.
     */
    fun localAudioLevel(): Float {
        synchronized(state) {
            return state.get().localAudioLevel
        }
    }

    /**
     * Must run on the user thread. Adding the same listener twice keeps a single entry, so it is
     * notified once per event.
     */
    fun addListener(callClientListener: CallClientListener) {
        checkUserThread()
        if (!listeners.contains(callClientListener)) {
            listeners.add(callClientListener)
        }
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    fun removeListener(callClientListener: CallClientListener) {
        checkUserThread()
        if (listeners.contains(callClientListener)) {
            listeners.remove(callClientListener)
        }
    }

    @Keep
    @ExperimentalSerializationApi
    fun eventListener(jsonEvent: String) {
        Log.d(TAG, "Received EVENT => $jsonEvent")

        // Events that cannot be decoded as a `DailyEventBase` are ignored.
        try {
            // Any decode failure, whether an unknown type or malformed JSON, lands in the catch
            // below and drops the event after a warning. Exceptions thrown later inside the posted
            // visit are not caught here.
            val decodedEventBase = json.decodeFromString<DailyEventBase>(jsonEvent)

            // Then, invoke the actual callback
            handler.post {
                decodedEventBase.visit(eventVisitor)
            }
        } catch (e: Exception) {
            Log.w(TAG, "Event not implemented, ignoring")
            return
        }
    }

    /**
     * Returns the devices from the last onAvailableDevicesUpdated event.
     */
    fun availableDevices(): AvailableDevices {
        synchronized(state) {
            return state.get().availableDevices
        }
    }

    /**
     * A direct native query. It logs the raw JSON and then decodes it into AvailableDevices.
     */
    internal fun availableDevicesNative(): AvailableDevices {
        val nativeAvailableDevicesJson = nativeAvailableDevices(requireNativePtr())

        Log.d(TAG, "CallClient availableDevices: $nativeAvailableDevicesJson")
        return json.decodeFromString(nativeAvailableDevicesJson)
    }

    /**
     * Null when the cached state holds no active speaker.
     */
    fun activeSpeaker(): Participant? {
        synchronized(state) {
            return state.get().activeSpeaker
        }
    }

    /**
     * Issues the leave request. The audio manager is told the call ended right after the request
     * is issued, without waiting for its result.
     */
    fun leave(listener: RequestListener? = null) {
        runOnUserThread {
            requestCallbackManager.makeRequest(listener) { requestId ->
                nativeLeave(requireNativePtr(), requestId.id)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CallClientSharedContext.getAudioManager()?.clientEndActiveCall(this)
            }
        }
    }

    /**
     * Releases the resources of this client. The shared context is released a few seconds later.
     */
    fun release() {
        // Must run on the user thread, like every other method that changes client state.
        checkUserThread()

        // Only the first call tears anything down; later calls just log.
        if (!released) {
            released = true

            Log.i(TAG, "Releasing CallClient resources")

            // Native resources are destroyed before the custom tracks are disposed, so native
            // code stops using those tracks first.
            nativePtr?.let { nativeDestroy(it) }

            // For each video track, the source is released before its track is disposed.
            for (customVideoTrackResources in customVideoTracks.values) {
                customVideoTrackResources.source.internalRelease()
                customVideoTrackResources.videoTrack.dispose()
            }

            customVideoTracks.clear()

            // Audio tracks are released through their own release().
            customAudioTracks.values.forEach { it.release() }
            customAudioTracks.clear()

            // From here on, requireNativePtr throws, events are no longer delivered to listeners,
            // and the posted shared-context callbacks do nothing.
            nativePtr = null

            // The shared context is released 4000 ms later on the handler. This client's
            // registration is removed, and a block that disposes the companion's camera and screen
            // video sources is passed along.
            handler.postDelayed({
                CallClientSharedContext.releaseCallClientSharedContext(sharedContextClient) {
                    CallClientMedia.disposeVideoSource()
                    CallClientMedia.disposeScreenVideoSource()
                }
            }, 4000L)
        } else {
            Log.d(TAG, "CallClient already released")
        }

    }

    /**
     * Only the values that are not null go into the builder. For example, camera = false with
     * microphone = null sends a camera-only update. With both null, an update with no fields is
     * still sent.
     */
    fun setInputsEnabled(
        camera: Boolean? = null,
        microphone: Boolean? = null,
        listener: RequestListener? = null
    ) {
        updateInputs(
            InputSettingsUpdate.Builder()
                .apply {
                    if (camera != null) {
                        withCamera(camera)
                    }

                    if (microphone != null) {
                        withMicrophone(microphone)
                    }
                }
                .build(),
            listener
        )
    }

    /**
     * @param enabled `true` to turn on the camera torch and `false` to turn it off.
     * @see updateInputs
     */
    fun setCameraTorch(enabled: Boolean, listener: RequestListener? = null) {
        // The torch is set through the camera settings of a normal input update, so the same
        // checks and event path apply.
        updateInputs(
            InputSettingsUpdate(
                camera = CameraInputSettingsUpdate(
                    settings = VideoMediaTrackSettingsUpdate(torch = Torch(enabled))
                )
            ),
            listener
        )
    }

    /**
     * Sets the zoom ratio of the camera.
     *
     * @param ratio desired zoom ratio
     */
    fun setCameraZoom(ratio: Double, listener: RequestListener? = null) {
        // The ratio is wrapped in ZoomRatio and sent as a camera input update; no range is checked
        // here.
        updateInputs(
            InputSettingsUpdate(
                camera = CameraInputSettingsUpdate(
                    settings = VideoMediaTrackSettingsUpdate(zoom = ZoomRatio(ratio))
                )
            ),
            listener
        )
    }

    /**
     * Builds a publishing update from the values that are not null, the same way setInputsEnabled
     * builds input updates.
     */
    fun setIsPublishing(
        camera: Boolean? = null,
        microphone: Boolean? = null,
        listener: RequestListener? = null
    ) {
        updatePublishing(
            PublishingSettingsUpdate.Builder()
                .apply {
                    if (camera != null) {
                        withCamera(camera)
                    }
                    if (microphone != null) {
                        withMicrophone(microphone)
                    }
                }
                .build(),
            listener
        )
    }

    /**
     * One participant, one state for all of its tracks. It delegates to the map overload.
     */
    fun setSubscriptionState(
        participantId: ParticipantId,
        state: SubscriptionState,
        listener: RequestListener? = null,
    ) {
        setSubscriptionState(mapOf(participantId to state), listener)
    }

    /**
     * Per-track states for one participant. A null track state is left out of the update, so that
     * track's subscription is not changed by it.
     */
    fun setSubscriptionState(
        participantId: ParticipantId,
        camera: SubscriptionState? = null,
        microphone: SubscriptionState? = null,
        screenVideo: SubscriptionState? = null,
        screenAudio: SubscriptionState? = null,
        listener: RequestListener? = null,
    ) {
        setSubscriptionStateForParticipantMedia(
            mapOf(
                participantId to TrackSubscriptionStateUpdate(
                    camera,
                    microphone,
                    screenVideo,
                    screenAudio,
                )
            ),
            listener,
        )
    }

    /**
     * TrackSubscriptionStateUpdate.withAll applies the same state to every track of each
     * participant.
     */
    fun setSubscriptionState(
        participantIdToState: Map<ParticipantId, SubscriptionState>,
        listener: RequestListener? = null,
    ) {
        setSubscriptionStateForParticipantMedia(
            participantIdToState.mapValues {
                TrackSubscriptionStateUpdate.withAll(it.value)
            },
            listener,
        )
    }

    /**
     * Each TrackSubscriptionStateUpdate becomes the media part of a SubscriptionSettingsUpdate. A
     * null track maps to a null field, and each state is converted with
     * SubscriptionStateUpdate.from.
     */
    fun setSubscriptionStateForParticipantMedia(
        participantIdToTracks: Map<ParticipantId, TrackSubscriptionStateUpdate>,
        listener: RequestListener? = null,
    ) {
        updateSubscriptionsForParticipants(
            participantIdToTracks.mapValues {
                SubscriptionSettingsUpdate(
                    media = MediaSubscriptionSettingsUpdate(
                        microphone = it.value.microphone?.let { state -> SubscriptionStateUpdate.from(state) },
                        camera = it.value.camera?.let { state -> SubscriptionStateUpdate.from(state) },
                        screenAudio = it.value.screenAudio?.let { state -> SubscriptionStateUpdate.from(state) },
                        screenVideo = it.value.screenVideo?.let { state -> SubscriptionStateUpdate.from(state) },
                    )
                )
            },
            listener,
        )
    }

    /**
     * A single-participant form of the map overload.
     */
    fun setSubscriptionProfile(
        participantId: ParticipantId,
        profile: SubscriptionProfile,
        listener: RequestListener? = null,
    ) {
        setSubscriptionProfile(
            mapOf(participantId to profile),
            listener,
        )

    }

    /**
     * Only the profile is set, so the media subscription settings are not part of this update.
     */
    fun setSubscriptionProfile(
        participantIdToProfile: Map<ParticipantId, SubscriptionProfile>,
        listener: RequestListener? = null,
    ) {
        updateSubscriptionsForParticipants(
            participantIdToProfile.mapValues {
                SubscriptionSettingsUpdate(profile = it.value)
            },
            listener,
        )
    }

    /**
     * The track resources and their native pointer are built before the request, so native code
     * receives a live track. The caller's listener is called only after the local bookkeeping is
     * done.
     */
    fun addCustomAudioTrack(
        name: CustomTrackName,
        source: CustomAudioSource,
        listener: RequestListener,
    ) {
        runOnUserThread {
            // A fresh random track id is used for each call, and it appears in the log line.
            val trackId = UUID.randomUUID()
            Log.i(TAG, "Creating custom audio track $name with track ID $trackId")
            val customTrackResources = CustomAudioTrackResources(trackId, source)
            val customAudioTrackPtr =
                CallClientSharedContext.getCustomAudioTrackPtr(customTrackResources.audioTrack)
            // On failure, the new resources are released at once. On success they are stored under
            // name, and an existing entry with that name is replaced without being released.
            val resultListener = RequestListener { result ->
                if (result.isError) {
                    customTrackResources.release()
                } else {
                    customAudioTracks[name] = customTrackResources
                }
                listener.onRequestResult(result)
            }
            requestCallbackManager.makeRequest(resultListener) { requestId ->
                nativeAddCustomAudioTrack(requireNativePtr(), requestId.id, name.name, customAudioTrackPtr)
            }
        }
    }

    /**
     * Builds new resources for name and swaps them in once native code accepts them.
     */
    fun updateCustomAudioTrack(
        name: CustomTrackName,
        source: CustomAudioSource,
        listener: RequestListener,
    ) {
        runOnUserThread {
            val trackId = UUID.randomUUID()
            Log.i(TAG, "Updating custom audio track $name with track ID $trackId")
            val customTrackResources = CustomAudioTrackResources(trackId, source)
            val customAudioTrackPtr =
                CallClientSharedContext.getCustomAudioTrackPtr(customTrackResources.audioTrack)
            val resultListener = RequestListener { result ->
                if (result.isError) {
                    customTrackResources.release()
                } else {
                    // put returns the entry it replaces, and that entry is released only after the
                    // new one was accepted. On failure, the old entry stays in place and the new
                    // resources are released.
                    customAudioTracks.put(name, customTrackResources)?.release()
                }
                listener.onRequestResult(result)
            }
            requestCallbackManager.makeRequest(resultListener) { requestId ->
                nativeUpdateCustomAudioTrack(requireNativePtr(), requestId.id, name.name, customAudioTrackPtr)
            }
        }
    }

    /**
     * Unlike add and update, the removal callback drops and releases the local entry whether the
     * request succeeded or failed.
     */
    fun removeCustomAudioTrack(
        name: CustomTrackName,
        listener: RequestListener? = null,
    ) {
        runOnUserThread {
            Log.i(TAG, "Removing custom audio track $name")
            val resultListener = RequestListener { result ->
                customAudioTracks.remove(name)?.release()
                listener?.onRequestResult(result)
            }
            requestCallbackManager.makeRequest(resultListener) { requestId ->
                nativeRemoveCustomAudioTrack(requireNativePtr(), requestId.id, name.name)
            }
        }
    }

    /**
     * Works like addCustomAudioTrack, but a video track is torn down by releasing its source and
     * then disposing its track.
     */
    fun addCustomVideoTrack(
        name: CustomTrackName,
        source: CustomVideoSource,
        listener: RequestListener,
    ) {
        runOnUserThread {
            val trackId = UUID.randomUUID()
            Log.i(TAG, "Creating custom video track $name with track ID $trackId")
            val customTrackResources = CustomVideoTrackResources(trackId, source)
            val customVideoTrackPtr =
                CallClientSharedContext.getCustomVideoTrackPtr(customTrackResources.videoTrack)
            // On success, any entry with the same name is overwritten without being disposed. On
            // failure, only the new resources are disposed.
            val resultListener = RequestListener { result ->
                if (result.isError) {
                    customTrackResources.source.internalRelease()
                    customTrackResources.videoTrack.dispose()
                } else {
                    customVideoTracks[name] = customTrackResources
                }
                listener.onRequestResult(result)
            }
            requestCallbackManager.makeRequest(resultListener) { requestId ->
                nativeAddCustomVideoTrack(requireNativePtr(), requestId.id, name.name, customVideoTrackPtr)
            }
        }
    }

    fun updateCustomVideoTrack(
        name: CustomTrackName,
        source: CustomVideoSource,
        listener: RequestListener,
    ) {
        runOnUserThread {
            val trackId = UUID.randomUUID()
            Log.i(TAG, "Updating custom video track $name with track ID $trackId")
            val customTrackResources = CustomVideoTrackResources(trackId, source)
            val customVideoTrackPtr =
                CallClientSharedContext.getCustomVideoTrackPtr(customTrackResources.videoTrack)
            val resultListener = RequestListener { result ->
                if (result.isError) {
                    customTrackResources.source.internalRelease()
                    customTrackResources.videoTrack.dispose()
                } else {
                    // The previous track under name is disposed only once the replacement has been
                    // accepted.
                    customVideoTracks.put(name, customTrackResources)?.let { previous ->
                        previous.source.internalRelease()
                        previous.videoTrack.dispose()
                    }
                }
                listener.onRequestResult(result)
            }
            requestCallbackManager.makeRequest(resultListener) { requestId ->
                nativeUpdateCustomVideoTrack(requireNativePtr(), requestId.id, name.name, customVideoTrackPtr)
            }
        }
    }

    /**
     * The entry is removed and disposed whatever the request result is.
     */
    fun removeCustomVideoTrack(
        name: CustomTrackName,
        listener: RequestListener? = null,
    ) {
        runOnUserThread {
            Log.i(TAG, "Removing custom video track $name")
            val resultListener = RequestListener { result ->
                customVideoTracks.remove(name)?.let { removed ->
                    removed.source.internalRelease()
                    removed.videoTrack.dispose()
                }
                listener?.onRequestResult(result)
            }
            requestCallbackManager.makeRequest(resultListener) { requestId ->
                nativeRemoveCustomVideoTrack(requireNativePtr(), requestId.id, name.name)
            }
        }
    }

    // Beta

    inner class Beta internal constructor() {
        /**
         * Returns the enclosing client that every Beta call delegates to.
         */
        val client: CallClient
            get() = this@CallClient

        /**
         * Kept for callers of the old Beta API; it forwards unchanged to
         * CallClient.addCustomVideoTrack.
         */
        @Deprecated(
            message = "This method is no longer in beta",
            replaceWith = ReplaceWith("CallClient.addCustomVideoTrack()")
        )
        fun addCustomVideoTrack(
            name: CustomTrackName,
            source: CustomVideoSource,
            listener: RequestListener,
        ) = client.addCustomVideoTrack(name, source, listener)

        /**
         * Adds a 640 by 480 surface-backed custom video track under name. Drawing and publishing
         * start only if the add succeeds.
         */
        internal fun addSampleCustomVideoTrack(name: CustomTrackName) {
            val surface = CustomVideoSourceSurface(640, 480)
            client.addCustomVideoTrack(name, surface) {
                onSampleTrackAdded(name, client, surface, it)
            }
        }

        /**
         * On success, it starts a new thread named after the track to run the renderer on the
         * surface, then enables publishing for that custom track. On error, it does neither.
         */
        private fun onSampleTrackAdded(
            name: CustomTrackName,
            client: CallClient,
            surface: CustomVideoSourceSurface,
            result: RequestResult
        ) {
            val paint = Paint()

            if (!result.isError) {
                thread(name = "Track ${name.name}") {
                    SampleCustomTrackRenderer(
                        surface = surface,
                        trackName = name,
                        paint = paint
                    )()
                }

                client.updatePublishing(PublishingSettingsUpdate(customVideo = mapOf(
                    name to CustomVideoTrackPublishingSettingsUpdate(
                        isPublishing = Enable()
                    )
                )))
            }
        }
    }

    // End Beta

    internal fun requireNativePtr(): Long {
        // The thread is checked first, so a wrong-thread call throws InvalidThreadException even
        // on a released client.
        checkUserThread()

        return nativePtr
            ?: throw IllegalStateException("Method invoked on a CallClient that has already been released")
    }

    /**
     * The shared path for the three subscription update methods. Each map is encoded with its own
     * serializer, and an absent map is sent as null.
     */
    private fun sendSubscriptionsUpdate(
        forParticipants: Map<ParticipantId, Update<SubscriptionSettingsUpdate>>?,
        forParticipantsWithProfiles: Map<SubscriptionProfile, Update<SubscriptionSettingsUpdate>>?,
        listener: RequestListener?
    ) = runOnUserThread {
        Log.d(TAG, "updateSubscriptions has been invoked ($forParticipants, $forParticipantsWithProfiles)")
        val byIdJson = forParticipants?.let {
            json.encodeToString(subscriptionSettingsUpdatesByIdSerializer, it)
        }
        val byProfileJson = forParticipantsWithProfiles?.let {
            json.encodeToString(subscriptionSettingsUpdatesByProfileSerializer, it)
        }
        requestCallbackManager.makeRequest(listener) { requestId ->
            nativeUpdateSubscriptions(requireNativePtr(), requestId.id, byIdJson, byProfileJson)
        }
    }

    /**
     * Listeners are notified in the order they were added. The list is iterated directly, so a
     * listener must not add or remove listeners from inside a callback.
     */
    private fun invokeCallbackOnListeners(invoker: (CallClientListener) -> Unit) {
        checkUserThread()

        if (nativePtr != null) {
            listeners.forEach {
                invoker(it)
            }
        }
    }

    /**
     * Always posts, even when already on the user thread. The runnable therefore runs after any
     * work already queued on the handler.
     */
    private fun postToUserThread(runnable: Runnable) {
        handler.post(runnable)
    }

    /**
     * Runs inline on the user thread and posts otherwise. Inline calls propagate exceptions to the
     * caller. Posted ones throw on the handler thread, where the caller cannot catch them.
     */
    internal fun runOnUserThread(runnable: Runnable) {
        if (handler.looper == Looper.myLooper()) {
            runnable.run()
        } else {
            handler.post(runnable)
        }
    }

    /**
     * Used by every method that touches listeners, the native handle or release.
     */
    internal fun checkUserThread() {
        if (handler.looper != Looper.myLooper()) {
            throw InvalidThreadException()
        }
    }

    /**
     * Process-wide state shared by every CallClient instance, plus static entry points for native
     * code.
     */
    companion object {
        private const val TAG = "CallClient"

        internal val nativeBridge = CallClientMedia()

        internal val sharedJson = Json {}

        /**
         * Camera media objects are held at process level, so they outlive any single client until
         * disposed.
         */
        internal var videoSource: VideoSource? = null

        internal var videoConstraints: VideoConstraints? = null
        internal var audioSource: AudioSource? = null

        /**
         * Screen video state. The shared-context release block disposes this source through
         * CallClientMedia.disposeScreenVideoSource.
         */
        internal var screenVideoSource: VideoSource? = null
        internal var cameraCapturer: CameraVideoCapturer? = null
        internal var cameraEnumerator: CameraEnumerator? = null
        var appContextRef: WeakReference<Context>? = null
        var surfaceTextureHelper: SurfaceTextureHelper? = null
        /**
         * Set by setScreenShareProjectionIntent and read by updateInputs, which refuses to enable
         * screen video while it holds null.
         */
        internal val screenShareProjectionIntent = AtomicReference<Intent?>(null)
        internal var videoProcessor: AutoCloseable? = null
        internal var screenVideoCapturer: ScreenVideoCapturer? = null

        /**
         * Null until GlobalConfig sets it or getIgnoredNetworkDevices first reads it; after either
         * one, it is fixed.
         */
        private val ignoredNetworkDevices = AtomicReference<List<String>?>(null)

        /**
         * Static entry point. It logs through the bridge and returns a version string fixed in
         * this file.
         */
        @Keep
        @JvmStatic
        @Synchronized
        fun getDailyAndroidVersion(): String {
            nativeBridge.logVersion()

            return "0.40.0"
        }

        /**
         * Forwards the native stream handle and the constraints JSON to the bridge.
         */
        @Keep
        @JvmStatic
        @Synchronized
        fun getUserMedia(nativeStream: Long, jsonConstraints: String) {
            nativeBridge.getUserMedia(nativeStream, jsonConstraints)
        }

        /**
         * Forwards the native stream handle to the bridge and returns the bridge's answer.
         */
        @Keep
        @JvmStatic
        @Synchronized
        fun getDisplayMedia(nativeStream: Long): Boolean = nativeBridge.getDisplayMedia(nativeStream)

        @Keep
        @OptIn(ExperimentalSerializationApi::class)
        @Suppress("unused")
        @JvmStatic
        fun getIgnoredNetworkDevices(): String {
            val list = synchronized(ignoredNetworkDevices) {
                ignoredNetworkDevices.get() ?: emptyList<String>().also {
                    ignoredNetworkDevices.set(it)
                }
            }

            // Uses the default Json, not the shared instance, to encode the list as a JSON array
            // string. An empty list becomes [].
            return Json.encodeToString(list)
        }

        /**
         * Static factory accessors, returning the bridge's decoder and encoder factories.
         */
        @Keep
        @JvmStatic
        @Synchronized
        fun createVideoDecoderFactory(): VideoDecoderFactory {
            return nativeBridge.getVideoDecoderFactory()
        }

        @Keep
        @JvmStatic
        @Synchronized
        fun createVideoEncoderFactory(): VideoEncoderFactory {
            return nativeBridge.getVideoEncoderFactory()
        }

        /**
         * Returns the bridge's device list string unchanged.
         */
        @Keep
        @JvmStatic
        @Synchronized
        fun enumerateDevices(): String {
            return nativeBridge.enumerateDevices()
        }

        /**
         * Static audio device setter and getter, delegated to the bridge.
         */
        @JvmStatic
        @Keep
        @Synchronized
        fun setAudioDeviceCB(deviceId: String) {
            nativeBridge.setAudioDevice(deviceId)
        }

        @JvmStatic
        @Keep
        @Synchronized
        fun getAudioDeviceCB(): String {
            return nativeBridge.getAudioDevice()
        }
    }

    /**
     * Process-wide setting that must be applied once, before the first CallClient is created.
     */
    object GlobalConfig {
        fun setIgnoredNetworkDevices(interfaceNames: List<String>) {
            synchronized(ignoredNetworkDevices) {
                // This succeeds only while the value is still null. A second call, or any call
                // after getIgnoredNetworkDevices has stored its empty default, throws.
                if (!ignoredNetworkDevices.compareAndSet(null, interfaceNames)) {
                    throw RuntimeException(
                        "setIgnoredNetworkDevices should be called only once, " +
                                "before the first CallClient is instantiated"
                    )
                }
            }
        }
    }

    /**
     * Encoder factory built on DefaultVideoEncoderFactory. It gets the shared EGL context, or null
     * when there is none.
     */
    class DailyEncoderFactory : DefaultVideoEncoderFactory(
        EglUtils.eglBaseContextOrNull(),
        false,
        false
    ) {
        /**
         * Created once per factory and reused for every VP8 request.
         */
        val softwareEncoderFactory = SoftwareVideoEncoderFactory()

        /**
         * For VP8, the software encoder is tried first. If it returns null, the default factory is
         * used. Every other codec, and a null codecType, goes straight to the default factory.
         */
        override fun createEncoder(codecType: VideoCodecInfo?): VideoEncoder? {
            if (codecType?.name == "VP8") {
                val encoder = softwareEncoderFactory.createEncoder(codecType)
                if (encoder != null) {
                    return encoder
                }
            }

            return super.createEncoder(codecType)
        }
    }
}
