/*
 * Keeps process-wide state shared by every registered client: the client set, the audio and WebRTC
 * device managers, and a peer connection factory obtained from native code. Clients register
 * through initCallClientSharedContext, which runs native setup on the first registration that asks
 * for it; releaseCallClientSharedContext tears that setup down when the last client leaves. The
 * notify methods fan events out to all registered clients from a snapshot of the set. The
 * remaining helpers forward track pointers and custom audio frames to native functions, checking
 * the frame arguments first. The client set, the factory and the initialized flag are changed
 * under the object's own monitor.
 */
package co.torvavel.context

import android.content.Context
import android.os.Build
import android.util.Log

import co.torvavel.util.DailyAudioManager
import co.torvavel.util.DailyWebRTCDevicesManager
import co.torvavel.webrtc.AudioTrack
import co.torvavel.webrtc.PeerConnectionFactory
import co.torvavel.webrtc.VideoTrack

import java.util.concurrent.atomic.AtomicReference

/**
 * Holds the shared context between all Daily CallClient instances.
 */
internal object CallClientSharedContext {
    /**
     * Set only as the last step of native setup and cleared when the last client is released; both
     * writes happen while holding the object's lock.
     */
    internal var initialized = false
    /**
     * A HashSet, so a client is held once however often it registers, with membership decided by
     * its equals and hashCode.
     */
    private val clients = HashSet<Client>()
    /**
     * Filled only on API 23 (M) and above, so getAudioManager returns null on older versions and
     * before setup.
     */
    private val audioManager = AtomicReference<DailyAudioManager?>()
    /**
     * Set during native setup, but release leaves it in place, so it keeps the manager built from
     * the earlier context after the last client leaves.
     */
    private val webRTCDevicesManager = AtomicReference<DailyWebRTCDevicesManager?>()
    private var peerConnectionFactory: PeerConnectionFactory? = null

    internal interface Client {
        // This might be called by another thread, implementations of this
        // method should take that into account.
        fun onDevicesChanged() {}
        /**
         * Unlike onDevicesChanged, these callbacks are invoked from a copy of the client set after
         * the lock has been dropped.
         */
        fun onCameraDisconnected() {}
        fun onScreenShareStopped() {}
        fun onCameraInitError(message: String) {}
        fun onScreenShareError(message: String) {}
    }

    /**
     * Called only from initCallClientSharedContext while the lock is held; nativeInitialize must
     * run before the factory is fetched, and initialized is set last, so a throw before it leaves
     * the flag false.
     */
    private fun initializeNativeContext(context: Context) {
        Log.d(CALL_CLIENT_SHARED_CONTEXT_TAG, "Initializing CallClientSharedContext")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.set(object : DailyAudioManager(context) {
                override fun onDevicesChanged() {
                    // Device changes can arrive on another thread, so the set is walked under the
                    // same lock that guards registration; a client callback that blocks keeps that
                    // lock held.
                    synchronized(CallClientSharedContext) {
                        clients.forEach {
                            it.onDevicesChanged()
                        }
                    }
                }
            })
        }
        webRTCDevicesManager.set(DailyWebRTCDevicesManager(context))
        // Native code is given the OS release string and the app's package name.
        nativeInitialize(Build.VERSION.RELEASE, context.packageName)
        peerConnectionFactory = nativeGetPeerConnectionFactory()
        initialized = true

    }

    /**
     * Registers the client and, if [initNativeContext] is set and the shared
     * context is not already initialized, initializes it. Most members in
     * [CallClientSharedContext] will not be initialized until the shared
     * context is initialized.
     */
    fun initCallClientSharedContext(
        client: Client,
        appContext: Context,
        initNativeContext: Boolean = false
    ) =
        synchronized(this) {
            // Registering a client already in the set does nothing, even if initNativeContext is
            // true this time.
            if (!clients.contains(client)) {
                // A client registering with initNativeContext false while nothing is set up is
                // added without setup, and getPeerConnectionFactory then returns null.
                if (!initialized && initNativeContext) {
                    initializeNativeContext(appContext)
                }
                clients.add(client)
            }
        }

    /**
     * Unregisters the client and, once no client is left, uninitializes the
     * shared context if it is initialized.
     *
     * Note: [actionOnContextDestroy] should be used only to destroy fields owned by the
     * calling thread (i.e. [Client]), and should not involve any calls to
     * [CallClientSharedContext].
     */
    fun releaseCallClientSharedContext(
        client: Client,
        actionOnContextDestroy: Runnable? = null
    ) {
        synchronized(this) {
            // Releasing a client that is not registered, or releasing when the set is empty, is a
            // no-op, and actionOnContextDestroy does not run.
            if (clients.isNotEmpty()) {
                if (clients.remove(client)) {
                    if (clients.isEmpty()) {
                        // Runs only when the last client leaves, before native cleanup and while
                        // the lock is held, and it runs even if native setup never happened.
                        actionOnContextDestroy?.run()
                        if (initialized) {
                            Log.i(CALL_CLIENT_SHARED_CONTEXT_TAG, "Releasing CallClientSharedContext")
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // getAndSet clears the shared reference before onDestroy, so no
                                // later getAudioManager call returns the destroyed manager.
                                audioManager.getAndSet(null)?.onDestroy()
                            }
                            // After cleanup the factory is dropped; a later registration with
                            // initNativeContext true builds everything again.
                            nativeCleanup()
                            initialized = false
                            peerConnectionFactory = null
                        }
                    }
                }
            }
        }
    }

    fun getPeerConnectionFactory() =
        synchronized(this) {
            peerConnectionFactory
        }

    fun notifyCameraDisconnected() {
        Log.i(CALL_CLIENT_SHARED_CONTEXT_TAG, "Notifying all clients that the camera is disconnected")
        // A copy is taken under the lock so callbacks that register or release clients do not
        // disturb the iteration.
        synchronized(this) { clients.toHashSet() }.forEach {
            it.onCameraDisconnected()
        }
    }

    fun notifyScreenShareStopped() {
        Log.i(CALL_CLIENT_SHARED_CONTEXT_TAG, "Notifying all clients that the screenshare is stopped")
        synchronized(this) { clients.toHashSet() }.forEach {
            it.onScreenShareStopped()
        }
    }

    fun notifyCameraInitError(message: String) {
        Log.e(CALL_CLIENT_SHARED_CONTEXT_TAG, "Notifying all clients of a camera init error: $message")
        synchronized(this) { clients.toHashSet() }.forEach {
            it.onCameraInitError(message)
        }
    }

    fun notifyScreenShareError(message: String) {
        Log.e(CALL_CLIENT_SHARED_CONTEXT_TAG, "Notifying all clients of a screen share error: $message")
        synchronized(this) { clients.toHashSet() }.forEach {
            it.onScreenShareError(message)
        }
    }

    fun getCustomVideoTrackPtr(track: VideoTrack): Long {
        // getDeclaredMethod searches only the track's own runtime class, not its superclasses, and
        // setting isAccessible allows a non-public method to be invoked.
        val getNativeVideoTrackFn = track::class.java.getDeclaredMethod("getNativeVideoTrack")
        getNativeVideoTrackFn.isAccessible = true
        return getNativeVideoTrackFn.invoke(track) as Long
    }

    fun getCustomAudioTrackPtr(track: AudioTrack): Long {
        val getNativeAudioTrackFn = track::class.java.getDeclaredMethod("getNativeAudioTrack")
        getNativeAudioTrackFn.isAccessible = true
        return getNativeAudioTrackFn.invoke(track) as Long
    }

    fun getRetainedTrackPointer(id: String) = run {
        val trackPtr = nativeGetRetainedTrackPointer(id)
        // A zero pointer from native code is mapped to null, so the result is a Long? that callers
        // must check.
        if (trackPtr == 0L) {
            null
        } else {
            trackPtr
        }
    }

    fun releaseTrackPointer(ptr: Long) {
        nativeReleaseTrackPointer(ptr)
    }

    fun getAudioManager() = audioManager.get()
    fun getWebRTCDevicesManager() = webRTCDevicesManager.get()

    fun createCustomAudioSource(): Long {
        return nativeCreateCustomAudioSource()
    }

    fun customAudioSourceWriteFrames(
        audioSource: Long,
        audioData: ShortArray,
        audioDataStart: Int,
        audioDataLenShorts: Int,
        bitsPerSample: Int,
        sampleRate: Int,
        numberOfChannels: Int
    ): Boolean {
        // Each check throws before any native call, so a rejected buffer never reaches the audio
        // source.
        if (bitsPerSample != 16) {
            throw Exception("Currently only 16 bit samples are supported")
        }
        if (numberOfChannels != 1 && numberOfChannels != 2) {
            throw Exception("Currently only 1 or 2 channels are supported")
        }
        if (sampleRate <= 0) {
            throw Exception("Sample rate is <= 0")
        }
        // Samples are interleaved per channel: with 2 channels, 960 shorts pass, while 961 would
        // leave half a frame and throw.
        if (audioDataLenShorts % numberOfChannels != 0) {
            throw Exception("Non-integer number of frames ($audioDataLenShorts samples, $numberOfChannels channels")
        }
        // The start must index an existing element, so an empty array is rejected even when
        // audioDataLenShorts is 0.
        if (audioDataStart < 0 || audioDataStart >= audioData.size) {
            throw Exception("Audio data array start out of bounds")
        }
        if (audioDataStart + audioDataLenShorts > audioData.size) {
            throw Exception("Audio data array end out of bounds")
        }
        // For example 960 shorts in stereo give 960 / 2 = 480 frames, which native code receives
        // alongside the raw length.
        val numFrames = audioDataLenShorts / numberOfChannels
        return nativeCustomAudioSourceWriteFrames(
            audioSource,
            audioData,
            audioDataStart,
            audioDataLenShorts,
            bitsPerSample,
            sampleRate,
            numberOfChannels,
            numFrames
        )
    }

    private const val CALL_CLIENT_SHARED_CONTEXT_TAG = "CallClientSharedContext"

    /**
     * Runs on first access to the object, so the library is loaded before any of the native
     * functions here is called.
     */
    init {
        System.loadLibrary("daily-android-sdk")
    }
}
