/*
 * Declares the native functions that CallClientSharedContext calls for setup, cleanup, track
 * pointers and custom audio frames; the JvmName fixes the class name on which their JNI symbol
 * names depend.
 */
@file:JvmName("CallClientSharedContextKt")

package co.torvavel.context

import co.torvavel.webrtc.PeerConnectionFactory

internal external fun nativeInitialize(androidVersion: String, appPackageName: String)
internal external fun nativeCleanup()
internal external fun nativeGetRetainedTrackPointer(id: String): Long
internal external fun nativeReleaseTrackPointer(ptr: Long)
internal external fun nativeGetPeerConnectionFactory(): PeerConnectionFactory
internal external fun nativeCreateCustomAudioSource(): Long
/**
 * numFrames arrives precomputed by customAudioSourceWriteFrames after its argument checks.
 */
internal external fun nativeCustomAudioSourceWriteFrames(
    audioSource: Long,
    audioData: ShortArray,
    audioDataStart: Int,
    audioDataLenShorts: Int,
    bitsPerSample: Int,
    sampleRate: Int,
    numberOfChannels: Int,
    numFrames: Int
): Boolean
