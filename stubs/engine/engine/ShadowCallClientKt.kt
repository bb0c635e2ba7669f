// Plain stand-in for the native call engine and its call server: the external functions of
// co.torvavel.CallClientKt, answered by the in-process engine.
package engine

import co.torvavel.CallClient
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(className = "co.torvavel.CallClientKt")
class ShadowCallClientKt {
    companion object {
        private inline fun <T> on(handle: Long, action: EngineClient.() -> T): T =
            synchronized(Engine) { Engine.client(handle).action() }

        @JvmStatic @Implementation
        fun new_(): Long = Engine.newClient()

        @JvmStatic @Implementation
        fun nativeSetDelegate(nativeCallClient: Long, listener: CallClient) = on(nativeCallClient) { delegate = listener }

        @JvmStatic @Implementation
        fun nativeDestroy(nativeCallClient: Long) = on(nativeCallClient) { destroy() }

        @JvmStatic @Implementation
        fun nativeJoin(nativeCallClient: Long, requestId: Long, url: String, meetingToken: String?, clientSettings: String?) =
            on(nativeCallClient) { join(requestId, url, meetingToken, clientSettings) }

        @JvmStatic @Implementation
        fun nativeLeave(nativeCallClient: Long, requestId: Long) = on(nativeCallClient) { leave(requestId) }

        @JvmStatic @Implementation
        fun nativeCallConfigFor(nativeCallClient: Long, requestId: Long, url: String, token: String?) =
            on(nativeCallClient) { callConfigFor(requestId, url, token) }

        @JvmStatic @Implementation
        fun nativeSetUserName(nativeCallClient: Long, requestId: Long, userName: String) =
            on(nativeCallClient) { setUserName(requestId, userName) }

        @JvmStatic @Implementation
        fun nativeSetProxyUrl(nativeCallClient: Long, requestId: Long, proxyUrl: String?) =
            on(nativeCallClient) { setProxyUrl(requestId, proxyUrl) }

        @JvmStatic @Implementation
        fun nativeSetIceConfig(nativeCallClient: Long, requestId: Long, iceConfig: String?) =
            on(nativeCallClient) { setIceConfig(requestId, iceConfig) }

        // Synchronous getters

        @JvmStatic @Implementation
        fun nativeInputs(nativeCallClient: Long): String = on(nativeCallClient) { inputs().toString() }

        @JvmStatic @Implementation
        fun nativePublishing(nativeCallClient: Long): String = on(nativeCallClient) { publishing().toString() }

        @JvmStatic @Implementation
        fun nativeParticipants(nativeCallClient: Long): String = on(nativeCallClient) { participants().toString() }

        @JvmStatic @Implementation
        fun nativeSubscriptionProfiles(nativeCallClient: Long): String = on(nativeCallClient) { profiles().toString() }

        @JvmStatic @Implementation
        fun nativeAvailableDevices(nativeCallClient: Long): String = on(nativeCallClient) { availableDevices().toString() }

        @JvmStatic @Implementation
        fun nativeGetNetworkStats(nativeCallClient: Long): String? = on(nativeCallClient) { networkStats()?.toString() }

        @JvmStatic @Implementation
        fun nativeTriggerOnDeviceChange(nativeCallClient: Long) = on(nativeCallClient) { triggerDeviceChange() }

        // Participants

        @JvmStatic @Implementation
        fun nativeUpdatePermissions(nativeCallClient: Long, requestId: Long, update: String) =
            on(nativeCallClient) { updatePermissions(requestId, update) }

        @JvmStatic @Implementation
        fun nativeUpdateRemoteParticipants(nativeCallClient: Long, requestId: Long, updatesById: String) =
            on(nativeCallClient) { updateRemoteParticipants(requestId, updatesById) }

        @JvmStatic @Implementation
        fun nativeEjectRemoteParticipants(nativeCallClient: Long, requestId: Long, ids: String) =
            on(nativeCallClient) { ejectRemoteParticipants(requestId, ids) }

        @JvmStatic @Implementation
        fun nativeSendAppMessage(nativeCallClient: Long, requestId: Long, message: String, participant: String?) =
            on(nativeCallClient) { sendAppMessage(requestId, message, participant) }

        // Inputs, publishing, subscriptions

        @JvmStatic @Implementation
        fun nativeUpdateInputs(nativeCallClient: Long, requestId: Long, inputSettings: String) =
            on(nativeCallClient) { updateInputs(requestId, inputSettings) }

        @JvmStatic @Implementation
        fun nativeUpdatePublishing(nativeCallClient: Long, requestId: Long, publishingSettings: String) =
            on(nativeCallClient) { updatePublishing(requestId, publishingSettings) }

        @JvmStatic @Implementation
        fun nativeUpdateSubscriptions(
            nativeCallClient: Long, requestId: Long,
            participantSubscriptionSettings: String?, profileSubscriptionSettings: String?
        ) = on(nativeCallClient) { updateSubscriptions(requestId, participantSubscriptionSettings, profileSubscriptionSettings) }

        @JvmStatic @Implementation
        fun nativeUpdateSubscriptionProfiles(nativeCallClient: Long, requestId: Long, subscriptionProfiles: String) =
            on(nativeCallClient) { updateSubscriptionProfiles(requestId, subscriptionProfiles) }

        // Live streams, recordings, transcription

        @JvmStatic @Implementation
        fun nativeStartLiveStream(nativeCallClient: Long, requestId: Long, properties: String) =
            on(nativeCallClient) { startLiveStream(requestId, properties) }

        @JvmStatic @Implementation
        fun nativeAddLiveStreamingEndpoints(nativeCallClient: Long, requestId: Long, endpoints: String, streamId: String?) =
            on(nativeCallClient) { addLiveStreamingEndpoints(requestId, endpoints, streamId) }

        @JvmStatic @Implementation
        fun nativeRemoveLiveStreamingEndpoints(nativeCallClient: Long, requestId: Long, endpoints: String, streamId: String?) =
            on(nativeCallClient) { removeLiveStreamingEndpoints(requestId, endpoints, streamId) }

        @JvmStatic @Implementation
        fun nativeStopLiveStream(nativeCallClient: Long, requestId: Long, streamId: String?) =
            on(nativeCallClient) { stopLiveStream(requestId, streamId) }

        @JvmStatic @Implementation
        fun nativeUpdateLiveStream(nativeCallClient: Long, requestId: Long, settings: String, streamId: String?) =
            on(nativeCallClient) { updateLiveStream(requestId, settings, streamId) }

        @JvmStatic @Implementation
        fun nativeStartRecording(nativeCallClient: Long, requestId: Long, properties: String?) =
            on(nativeCallClient) { startRecording(requestId, properties) }

        @JvmStatic @Implementation
        fun nativeStopRecording(nativeCallClient: Long, requestId: Long, recordingId: String?) =
            on(nativeCallClient) { stopRecording(requestId, recordingId) }

        @JvmStatic @Implementation
        fun nativeUpdateRecording(nativeCallClient: Long, requestId: Long, streamingSettings: String, recordingId: String?) =
            on(nativeCallClient) { updateRecording(requestId, streamingSettings, recordingId) }

        @JvmStatic @Implementation
        fun nativeStartTranscription(nativeCallClient: Long, requestId: Long, properties: String?) =
            on(nativeCallClient) { startTranscription(requestId, properties) }

        @JvmStatic @Implementation
        fun nativeStopTranscription(nativeCallClient: Long, requestId: Long) =
            on(nativeCallClient) { stopTranscription(requestId) }

        // Audio levels

        @JvmStatic @Implementation
        fun nativeStartRemoteParticipantsAudioLevelObserver(nativeCallClient: Long, requestId: Long, interval: Long) =
            on(nativeCallClient) { startAudioLevels(requestId, interval, remote = true) }

        @JvmStatic @Implementation
        fun nativeStopRemoteParticipantsAudioLevelObserver(nativeCallClient: Long, requestId: Long) =
            on(nativeCallClient) { stopAudioLevels(requestId, remote = true) }

        @JvmStatic @Implementation
        fun nativeStartLocalAudioLevelObserver(nativeCallClient: Long, requestId: Long, interval: Long) =
            on(nativeCallClient) { startAudioLevels(requestId, interval, remote = false) }

        @JvmStatic @Implementation
        fun nativeStopLocalAudioLevelObserver(nativeCallClient: Long, requestId: Long) =
            on(nativeCallClient) { stopAudioLevels(requestId, remote = false) }

        // Custom tracks

        @JvmStatic @Implementation
        fun nativeAddCustomAudioTrack(nativeCallClient: Long, requestId: Long, name: String, track: Long) =
            on(nativeCallClient) { addCustomTrack(requestId, name, track, video = false, replace = false) }

        @JvmStatic @Implementation
        fun nativeUpdateCustomAudioTrack(nativeCallClient: Long, requestId: Long, name: String, track: Long) =
            on(nativeCallClient) { addCustomTrack(requestId, name, track, video = false, replace = true) }

        @JvmStatic @Implementation
        fun nativeRemoveCustomAudioTrack(nativeCallClient: Long, requestId: Long, name: String) =
            on(nativeCallClient) { removeCustomTrack(requestId, name, video = false) }

        @JvmStatic @Implementation
        fun nativeAddCustomVideoTrack(nativeCallClient: Long, requestId: Long, name: String, track: Long) =
            on(nativeCallClient) { addCustomTrack(requestId, name, track, video = true, replace = false) }

        @JvmStatic @Implementation
        fun nativeUpdateCustomVideoTrack(nativeCallClient: Long, requestId: Long, name: String, track: Long) =
            on(nativeCallClient) { addCustomTrack(requestId, name, track, video = true, replace = true) }

        @JvmStatic @Implementation
        fun nativeRemoveCustomVideoTrack(nativeCallClient: Long, requestId: Long, name: String) =
            on(nativeCallClient) { removeCustomTrack(requestId, name, video = true) }
    }
}
