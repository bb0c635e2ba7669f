// Plain stand-in for the native call engine and its call server: the external functions of
// co.torvavel.context.CallClientSharedContextKt (the shared native context).
package engine

import co.torvavel.webrtc.PeerConnectionFactory
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(className = "co.torvavel.context.CallClientSharedContextKt")
class ShadowCallClientSharedContextKt {
    companion object {
        @JvmStatic @Implementation
        fun nativeInitialize(androidVersion: String, appPackageName: String) = synchronized(Engine) {
            Engine.initialized = true
        }

        @JvmStatic @Implementation
        fun nativeCleanup() = synchronized(Engine) {
            Engine.initialized = false
            Engine.factory = null
        }

        @JvmStatic @Implementation
        fun nativeGetPeerConnectionFactory(): PeerConnectionFactory = synchronized(Engine) { Engine.peerConnectionFactory() }

        @JvmStatic @Implementation
        fun nativeGetRetainedTrackPointer(id: String): Long = synchronized(Engine) { Engine.retainTrack(id) }

        @JvmStatic @Implementation
        fun nativeReleaseTrackPointer(ptr: Long) = synchronized(Engine) { Engine.releaseTrack(ptr) }

        @JvmStatic @Implementation
        fun nativeCreateCustomAudioSource(): Long = synchronized(Engine) { Engine.createAudioSource() }

        @JvmStatic @Implementation
        fun nativeCustomAudioSourceWriteFrames(
            audioSource: Long, audioData: ShortArray, audioDataStart: Int, audioDataLenShorts: Int,
            bitsPerSample: Int, sampleRate: Int, numberOfChannels: Int, numFrames: Int
        ): Boolean = synchronized(Engine) { Engine.writeFrames(audioSource, audioData, audioDataStart, audioDataLenShorts) }
    }
}
