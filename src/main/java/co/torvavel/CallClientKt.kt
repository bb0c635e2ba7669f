/*
 * Declares the Kotlin side of a JNI bridge, with each function implemented in a native library.
 * new_ creates a native object and returns a Long handle, and every other function takes that
 * handle as nativeCallClient. Functions that take a requestId return Unit and pass the id to
 * native code along with their arguments, while read functions such as nativeInputs return a
 * String directly. Settings and other structured values cross the boundary as Strings. The JvmName
 * sets the facade class name that JNI uses to build native symbol names, so renaming it breaks
 * linkage with the library.
 */
@file:JvmName("CallClientKt")

package co.torvavel

/**
 * Returns the handle that every other function here expects as its first argument, so it has to
 * run before any of them.
 */
external internal fun new_(): Long

/**
 * The listener is a Kotlin object reference rather than a Long, unlike the handle and the track
 * values further down.
 */
external internal fun nativeSetDelegate(nativeCallClient: Long, listener: CallClient)

/**
 * url is non-null while meetingToken and clientSettings may be null; Kotlin enforces this only at
 * Kotlin call sites, not on the native side.
 */
external internal fun nativeJoin(
    nativeCallClient: Long, requestId: Long, url: String, meetingToken: String?,
    clientSettings: String?
)

external internal fun nativeUpdateSubscriptions(
    nativeCallClient: Long, requestId: Long,
    participantSubscriptionSettings: String?, profileSubscriptionSettings: String?
)

external internal fun nativeUpdateSubscriptionProfiles(
    nativeCallClient: Long, requestId: Long,
    subscriptionProfiles: String
)

/**
 * Takes no requestId and returns its String synchronously, as nativeInputs, nativePublishing,
 * nativeParticipants and nativeAvailableDevices also do.
 */
external internal fun nativeSubscriptionProfiles(nativeCallClient: Long): String

external internal fun nativeInputs(nativeCallClient: Long): String

external internal fun nativePublishing(nativeCallClient: Long): String

external internal fun nativeParticipants(nativeCallClient: Long): String

/**
 * The only read function whose String result is nullable, so callers have to handle null.
 */
external internal fun nativeGetNetworkStats(nativeCallClient: Long): String?

external internal fun nativeUpdateInputs(nativeCallClient: Long, requestId: Long, inputSettings: String)

external internal fun nativeUpdatePublishing(nativeCallClient: Long, requestId: Long, publishingSettings: String)

external internal fun nativeLeave(nativeCallClient: Long, requestId: Long)

external internal fun nativeAvailableDevices(nativeCallClient: Long): String

external internal fun nativeTriggerOnDeviceChange(nativeCallClient: Long)

external internal fun nativeSetUserName(nativeCallClient: Long, requestId: Long, userName: String)

external internal fun nativeSetProxyUrl(nativeCallClient: Long, requestId: Long, proxyUrl: String?)

external internal fun nativeSetIceConfig(nativeCallClient: Long, requestId: Long, iceConfig: String?)

external internal fun nativeUpdatePermissions(nativeCallClient: Long, requestId: Long, update: String)

external internal fun nativeUpdateRemoteParticipants(nativeCallClient: Long, requestId: Long, updatesById: String)

external internal fun nativeEjectRemoteParticipants(nativeCallClient: Long, requestId: Long, ids: String)

external internal fun nativeSendAppMessage(
    nativeCallClient: Long, requestId: Long, message: String,
    participant: String?
)

external internal fun nativeCallConfigFor(nativeCallClient: Long, requestId: Long, url: String, token: String?)

external internal fun nativeStartLiveStream(nativeCallClient: Long, requestId: Long, properties: String)

external internal fun nativeAddLiveStreamingEndpoints(
    nativeCallClient: Long, requestId: Long, endpoints: String,
    streamId: String?
)

external internal fun nativeRemoveLiveStreamingEndpoints(
    nativeCallClient: Long, requestId: Long, endpoints: String,
    streamId: String?
)

external internal fun nativeStopLiveStream(nativeCallClient: Long, requestId: Long, streamId: String?)

external internal fun nativeUpdateLiveStream(
    nativeCallClient: Long, requestId: Long, settings: String,
    streamId: String?
)

external internal fun nativeStartRecording(nativeCallClient: Long, requestId: Long, properties: String?)

external internal fun nativeStopRecording(nativeCallClient: Long, requestId: Long, recordingId: String?)

external internal fun nativeUpdateRecording(
    nativeCallClient: Long, requestId: Long, streamingSettings: String,
    recordingId: String?
)

external internal fun nativeStartTranscription(nativeCallClient: Long, requestId: Long, properties: String?)

external internal fun nativeStopTranscription(nativeCallClient: Long, requestId: Long)

/**
 * Takes only the handle and returns Unit; nothing on the Kotlin side records that the handle was
 * destroyed, so any guard against reuse has to live in the caller.
 */
external internal fun nativeDestroy(nativeCallClient: Long)

/**
 * interval goes to native code as a raw Long with no range check here; the same holds for the
 * local observer.
 */
external internal fun nativeStartRemoteParticipantsAudioLevelObserver(
    nativeCallClient: Long, requestId: Long,
    interval: Long
)

external internal fun nativeStopRemoteParticipantsAudioLevelObserver(nativeCallClient: Long, requestId: Long)

external internal fun nativeStartLocalAudioLevelObserver(nativeCallClient: Long, requestId: Long, interval: Long)

external internal fun nativeStopLocalAudioLevelObserver(nativeCallClient: Long, requestId: Long)

/**
 * track is passed as a raw Long value, the same way as nativeCallClient, and the update and video
 * variants take it in the same form.
 */
external internal fun nativeAddCustomAudioTrack(nativeCallClient: Long, requestId: Long, name: String, track: Long)

external internal fun nativeUpdateCustomAudioTrack(
    nativeCallClient: Long, requestId: Long, name: String,
    track: Long
)

external internal fun nativeRemoveCustomAudioTrack(nativeCallClient: Long, requestId: Long, name: String)

external internal fun nativeAddCustomVideoTrack(nativeCallClient: Long, requestId: Long, name: String, track: Long)

external internal fun nativeUpdateCustomVideoTrack(
    nativeCallClient: Long, requestId: Long, name: String,
    track: Long
)

external internal fun nativeRemoveCustomVideoTrack(nativeCallClient: Long, requestId: Long, name: String)
