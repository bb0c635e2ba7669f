/*
 * Builds camera, screen-share and audio tracks into native media streams, keeping every source,
 * capturer and processor in static fields on CallClient so later calls can reuse or dispose them.
 * startUserMedia decodes JSON constraints, then either rebuilds the camera pipeline or reuses it
 * with only torch and zoom updated, and reuses or disposes the audio source. getDisplayMedia tears
 * down any running screen capture and builds a fresh one on each call. The public instance methods
 * are synchronized on the instance, while the camera SurfaceTextureHelper is created and cached
 * under a lock on CallClient.nativeBridge. Device enumeration, audio routing, camera event
 * callbacks and codec factory getters round out the class.
 */
package co.torvavel

import android.os.Build
import android.util.Log
import co.torvavel.context.CallClientSharedContext
import co.torvavel.internal.camera.BanubaVideoProcessor
import co.torvavel.internal.camera.Camera1Enumerator
import co.torvavel.internal.camera.Camera2Enumerator
import co.torvavel.internal.camera.CameraVideoCapturer
import co.torvavel.model.MediaConstraints
import co.torvavel.model.MediaDeviceInfo
import co.torvavel.settings.FacingMode
import co.torvavel.util.EglUtils
import co.torvavel.util.ScreenVideoCapturer
import co.torvavel.webrtc.CapturerObserver
import co.torvavel.webrtc.DefaultVideoDecoderFactory
import co.torvavel.webrtc.MediaStream
import co.torvavel.webrtc.PeerConnectionFactory
import co.torvavel.webrtc.SurfaceTextureHelper
import java.util.UUID
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Of the camera event callbacks, only the disconnect callback does anything; the rest are empty.
 */
internal class CallClientMedia(): CameraVideoCapturer.CameraEventsHandler {

    companion object {
        private const val TAG = "StaticCallClient"

        /**
         * The source is disposed before the capturer is stopped. Any video processor, stored in
         * videoProcessor, is closed last. Every step tolerates a null field.
         */
        internal fun disposeVideoSource() {
            Log.i(TAG, "Disposing of video source/capturer")
            CallClient.videoSource?.dispose()
            CallClient.videoSource = null

            CallClient.cameraCapturer?.stopCapture()
            CallClient.cameraCapturer?.dispose()
            CallClient.cameraCapturer = null

            CallClient.videoProcessor?.close()
            CallClient.videoProcessor = null
        }

        /**
         * Follows the same order as disposeVideoSource, source before capturer, but has no
         * processor to close; null fields are skipped.
         */
        internal fun disposeScreenVideoSource() {
            Log.i(TAG, "Disposing of screen video source/capturer")
            CallClient.screenVideoSource?.dispose()
            CallClient.screenVideoSource = null

            CallClient.screenVideoCapturer?.stopCapture()
            CallClient.screenVideoCapturer?.dispose()
            CallClient.screenVideoCapturer = null
        }

        /**
         * True when [mode] is null (no preference), or when the camera faces the way [mode] asks:
         * front-facing for [FacingMode.user], not front-facing for any other mode.
         */
        internal fun matchesFacingMode(mode: FacingMode?, isFrontFacing: Boolean): Boolean {
            return when (mode) {
                null -> true
                FacingMode.user -> isFrontFacing
                else -> !isFrontFacing
            }
        }

        /**
         * Needs a non-null shared PeerConnectionFactory, or the !! throws before any state
         * changes. Video is set up before audio, and a video setup failure that does not throw
         * still lets audio run.
         */
        internal fun startUserMedia(nativeStream: Long, jsonMediaConstraints: String) {
            val peerConnectionFactory = CallClientSharedContext.getPeerConnectionFactory()!!
            val mediaStream = MediaStream(nativeStream)
            Log.d(TAG, "json constraints: $jsonMediaConstraints")
            val callClientMediaConstraints = CallClient.sharedJson.decodeFromString(MediaConstraints.serializer(), jsonMediaConstraints)
            Log.d(TAG, "getUserMedia media constraints: $callClientMediaConstraints")
            // The previous constraints are read before being overwritten so the diff below
            // compares old against new. The new constraints are stored even if camera setup later
            // fails.
            val existingVideoConstraints = CallClient.videoConstraints
            CallClient.videoConstraints = callClientMediaConstraints.video
            if(callClientMediaConstraints.video != null) {

                // The cached helper is reused. A new one is cached only when creation returns
                // non-null, and a thrown error is logged and becomes null.
                val effectiveSurfaceTextureHelper: SurfaceTextureHelper? = synchronized(CallClient.nativeBridge) {
                    CallClient.surfaceTextureHelper ?: runCatching {
                        SurfaceTextureHelper.create("VideoCapturerThread", EglUtils.eglBase.eglBaseContext)
                    }.onSuccess { helper ->
                        if (helper == null) {
                            Log.e(TAG, "SurfaceTextureHelper.create returned null")
                        } else {
                            CallClient.surfaceTextureHelper = helper
                        }
                    }.onFailure { cause ->
                        Log.e(TAG, "Failed to create video capturer SurfaceTextureHelper", cause)
                    }.getOrNull()
                }

                // Without a helper, the camera pipeline is disposed and no video track is added to
                // the stream.
                if (effectiveSurfaceTextureHelper == null) {
                    Log.e(TAG, "Unable to start camera capture: no SurfaceTextureHelper")
                    disposeVideoSource()
                    CallClientSharedContext.notifyCameraInitError(
                        "Camera capture failed: video initialization error (EGL/GLES unavailable on this device). The camera input has been disabled."
                    )
                } else {
                    // Rebuild when the source or capturer is missing, there were no earlier
                    // constraints, or any listed field differs. For example, a width ideal going
                    // from 640 to 1280 forces a rebuild. Torch and zoom are left out of the check,
                    // so changing only those reuses the running capturer.
                    val mediaStreamTrackNeedsCreating = (
                        (CallClient.videoSource == null) || (CallClient.cameraCapturer == null) || ((existingVideoConstraints == null) || (
                            (existingVideoConstraints.width != callClientMediaConstraints.video?.width) ||
                            (existingVideoConstraints.height != callClientMediaConstraints.video?.height) ||
                            (existingVideoConstraints.deviceId != callClientMediaConstraints.video?.deviceId) ||
                            (existingVideoConstraints.frameRate != callClientMediaConstraints.video?.frameRate) ||
                            (existingVideoConstraints.aspectRatio != callClientMediaConstraints.video?.aspectRatio) ||
                            (existingVideoConstraints.facingMode != callClientMediaConstraints.video?.facingMode) ||
                            (existingVideoConstraints.dailyVideoProcessor != callClientMediaConstraints.video?.dailyVideoProcessor)
                        ))
                    )
                    // Torch uses exact ahead of ideal and defaults to false. For example,
                    // {exact=false, ideal=true} gives false, and {ideal=true} gives true.
                    val torchChanged = (existingVideoConstraints?.torch != callClientMediaConstraints.video?.torch)
                    val isTorchEnabled = (callClientMediaConstraints.video?.torch?.exact ?: callClientMediaConstraints.video?.torch?.ideal ?: false)
                    val zoomRatioChanged = (existingVideoConstraints?.zoomRatio != callClientMediaConstraints.video?.zoomRatio)
                    // Zoom also prefers exact over ideal but stays null when neither is set, and
                    // that null is passed on to setZoom.
                    val zoomRatio = (callClientMediaConstraints.video?.zoomRatio?.exact ?: callClientMediaConstraints.video?.zoomRatio?.ideal)

                    val videoSourceForMediaStreamTrack = when {
                        mediaStreamTrackNeedsCreating -> {
                            Log.i(TAG, "Recreating video source")

                            // A missing context throws here, before the existing pipeline is
                            // disposed.
                            val context = CallClient.appContextRef?.get() ?: throw Exception("Missing context")

                            // This clears videoSource, cameraCapturer and videoProcessor so the
                            // new pipeline starts empty.
                            CallClientMedia.disposeVideoSource()
                            //
                            // try to setup with the requested device, if it exists and faces the expected way
                            //
                            var deviceName = callClientMediaConstraints.video?.deviceId?.exact
                            // Only the ideal facing mode is used; any exact value is ignored.
                            val expectedFacingMode = callClientMediaConstraints.video?.facingMode?.ideal
                            val frameRate = callClientMediaConstraints.video?.frameRate
                            val width = callClientMediaConstraints.video?.width
                            val height = callClientMediaConstraints.video?.height

                            // Camera2 is used when the device supports it, otherwise Camera1. The
                            // chosen enumerator is stored on CallClient.
                            val enumerator = if (Camera2Enumerator.isSupported(context)) {
                                Camera2Enumerator(context)
                            } else {
                                Camera1Enumerator()
                            }
                            CallClient.cameraEnumerator = enumerator
                            val deviceNames = enumerator.deviceNames
                            val requestedDeviceName = deviceName
                            // The exact device id is kept only if it is listed and faces the
                            // expected way, where a null mode matches any camera. Otherwise the
                            // first camera matching the mode is taken, with front-facing as the
                            // default. If none matches, the first camera of any kind is used. For
                            // example, facing "environment" on a phone with only front cameras
                            // falls back to the first front camera. An empty list leaves
                            // deviceName null.
                            if (requestedDeviceName == null || !deviceNames.contains(requestedDeviceName) ||
                                !matchesFacingMode(expectedFacingMode, enumerator.isFrontFacing(requestedDeviceName))
                            ) {
                                // otherwise take the first device facing the expected way (front-facing by default)
                                deviceName = deviceNames.firstOrNull { candidate ->
                                    matchesFacingMode(expectedFacingMode ?: FacingMode.user, enumerator.isFrontFacing(candidate))
                                }
                                //
                                // ok, just setup using the first device name option
                                //
                                if (deviceName == null) {
                                    deviceName = deviceNames.firstOrNull()
                                }
                            }

                            // A null deviceName leaves cameraCapturer null. A source and track are
                            // still created below, but no capturer feeds frames into them.
                            CallClient.cameraCapturer = if (deviceName != null) {
                                CallClient.cameraCapturer?.stopCapture()
                                CallClient.cameraCapturer?.dispose()
                                CallClient.cameraCapturer = null
                                enumerator.createCapturer(deviceName, CallClient.nativeBridge)
                            } else {
                                null
                            }
                            val videoSourceForMediaStreamTrack = peerConnectionFactory.createVideoSource(false, true)
                            // Torch and zoom are applied right after the capturer is created,
                            // before initialize.
                            CallClient.cameraCapturer?.setTorch(isTorchEnabled)
                            CallClient.cameraCapturer?.setZoom(zoomRatio)
                            // With a processor set, frames go to the processor first and it
                            // forwards them to the source's observer. The processor is stored as
                            // videoProcessor so that disposeVideoSource closes it.
                            val capturerObserver: CapturerObserver = if(callClientMediaConstraints.video?.dailyVideoProcessor != null) {
                                // A processor with no data throws, and getUserMedia reports and
                                // rethrows the error. The source created above has not yet been
                                // stored at this point.
                                if (callClientMediaConstraints.video?.dailyVideoProcessorData == null) {
                                    throw Exception("Missing video processor token")
                                }
                                val effect = BanubaVideoProcessor(
                                    context,
                                    callClientMediaConstraints.video?.dailyVideoProcessor!!,
                                    callClientMediaConstraints.video?.dailyVideoProcessorData!!,
                                    videoSourceForMediaStreamTrack.capturerObserver
                                )
                                CallClient.videoProcessor = effect
                                effect.getCapturerObserver()
                            } else {
                                videoSourceForMediaStreamTrack.capturerObserver
                            }
                            // The capturer is bound to the shared helper and the chosen observer,
                            // either the processor's or the source's own.
                            CallClient.cameraCapturer?.initialize(
                                effectiveSurfaceTextureHelper,
                                context,
                                capturerObserver
                            )
                            // Only the ideal values are used, and a value of an unexpected type
                            // becomes Int.MAX_VALUE through the as? cast. For example, width 1280
                            // as Int, no height, and frame rate 30.0f as Float gives (1280,
                            // MAX_VALUE, 30).
                            CallClient.cameraCapturer?.changeCaptureFormat(
                                (width?.ideal as? Int) ?: Int.MAX_VALUE,
                                (height?.ideal as? Int) ?: Int.MAX_VALUE,
                                (frameRate?.ideal as? Float)?.toInt() ?: Int.MAX_VALUE
                            )
                            // The source is stored only once the whole pipeline has been set up.
                            CallClient.videoSource = videoSourceForMediaStreamTrack
                            videoSourceForMediaStreamTrack
                        }
                        else -> {
                            Log.i(TAG, "Using existing video source")
                            // Reaching this branch means the needs-creating check found both
                            // cameraCapturer and videoSource non-null, so the !! calls below hold.
                            if (torchChanged) {
                                CallClient.cameraCapturer!!.setTorch(isTorchEnabled)
                            }
                            if (zoomRatioChanged) {
                                CallClient.cameraCapturer!!.setZoom(zoomRatio)
                            }
                            CallClient.videoSource
                        }
                    }
                    // A new track with a random UUID id is made on every call, even when the
                    // source is reused.
                    val videoTrack = peerConnectionFactory.createVideoTrack(UUID.randomUUID().toString(), videoSourceForMediaStreamTrack)
                    mediaStream.addTrack(videoTrack)
                }
            } else {
                // No video requested, so the whole camera pipeline, including any processor, is
                // released.
                disposeVideoSource()
            }

            if (callClientMediaConstraints.audio != null) {
                // An existing audio source is reused. A newly created one is stored on CallClient,
                // so it is disposed when audio is later turned off.
                val audioSourceForMediaStreamTrack = CallClient.audioSource ?: peerConnectionFactory.createAudioSource(co.torvavel.webrtc.MediaConstraints())
                    .also { CallClient.audioSource = it }
                val audioTrack = peerConnectionFactory.createAudioTrack(UUID.randomUUID().toString(), audioSourceForMediaStreamTrack)
                mediaStream.addTrack(audioTrack)
            } else {
                // No audio requested, so the stored audio source is released and cleared.
                CallClient.audioSource?.dispose()
                CallClient.audioSource = null
            }
        }
    }

    /**
     * Any throwable is handed to the default uncaught exception handler, if one is set, and then
     * rethrown to the caller.
     */
    @Synchronized
    fun getUserMedia(nativeStream: Long, jsonConstraints: String) {
        try {
            startUserMedia(nativeStream, jsonConstraints)
        } catch (exception: Throwable) {
            Log.e("CallClient", "Exception in getUserMedia", exception)
            Thread.getDefaultUncaughtExceptionHandler()?.uncaughtException(Thread.currentThread(), exception)
            throw exception
        }
    }

    @Synchronized
    fun getDisplayMedia(nativeStream: Long): Boolean {
        Log.i(TAG, "getDisplayMedia invoked")
        // A screen share already running is torn down first, so it does not keep capturing.
        disposeScreenVideoSource()
        // A new helper is created on every call, unlike the camera helper, which is cached. The
        // capturer it is handed to disposes it.
        val effectiveScreenSurfaceTextureHelper: SurfaceTextureHelper? =
            runCatching {
                SurfaceTextureHelper.create("ScreenVideoCapturerThread", EglUtils.eglBase.eglBaseContext)
            }.onFailure { cause ->
                Log.e(TAG, "Failed to create screen capture SurfaceTextureHelper", cause)
            }.getOrNull()

        return try {
            // No capturer is created on this path, so there is nothing to tear down.
            if (effectiveScreenSurfaceTextureHelper == null) {
                Log.e(TAG, "Unable to start screen share: no SurfaceTextureHelper (EGL/GLES unavailable)")
                CallClientSharedContext.notifyScreenShareError(
                    "Screen share failed: video initialization error (EGL/GLES unavailable on this device)."
                )
                false
            } else {
                val mediaStream = MediaStream(nativeStream)
                val peerConnectionFactory: PeerConnectionFactory =
                    CallClientSharedContext.getPeerConnectionFactory()!!
                // A missing context or projection intent throws a NullPointerException here, which
                // the catch below turns into false.
                val context = CallClient.appContextRef?.get()!!
                val intent = CallClient.screenShareProjectionIntent.get()!!
                // The callback reports to the shared context when screen capture stops.
                CallClient.screenVideoCapturer = ScreenVideoCapturer(context, intent) {
                    Log.i(TAG, "Screen capture stopped")
                    CallClientSharedContext.notifyScreenShareStopped()
                }
                val videoSourceForMediaStreamTrack =
                    peerConnectionFactory.createVideoSource(true, false)
                CallClient.screenVideoCapturer?.initialize(
                    effectiveScreenSurfaceTextureHelper,
                    videoSourceForMediaStreamTrack.getCapturerObserver()
                )
                CallClient.screenVideoSource = videoSourceForMediaStreamTrack
                val videoTrack =
                    peerConnectionFactory.createVideoTrack(
                        UUID.randomUUID().toString(),
                        videoSourceForMediaStreamTrack
                    )
                // Capture starts before the track is added, so frames already flow into the source
                // by the time the stream carries the track.
                CallClient.screenVideoCapturer?.startCapture()
                mediaStream.addTrack(videoTrack)
                true
            }
        } catch (exception: Exception) {
            Log.e(TAG, "Failed to getDisplayMedia", exception)
            // Without a capturer the helper has no owner, so it is disposed here.
            if (CallClient.screenVideoCapturer == null) effectiveScreenSurfaceTextureHelper?.dispose()
            disposeScreenVideoSource()
            false
        }
    }

    /**
     * Returns the device list as a JSON array. A null devices manager becomes a RuntimeException,
     * which is logged and rethrown like any other failure.
     */
    @Synchronized
    fun enumerateDevices(): String {
        return try {
            val devices = CallClientSharedContext.getWebRTCDevicesManager()?.enumerateDevices() ?: throw RuntimeException("Devices manager was null")
            Json.encodeToString(ListSerializer(MediaDeviceInfo.serializer()), devices)
        } catch (exception: Exception) {
            Log.e(TAG, "Got exception in enumerateDevices", exception)
            throw exception
        }
    }

    /**
     * Does nothing below API 23 or when there is no audio manager. A null id restores the default
     * route instead of picking a device.
     */
    @Synchronized
    fun setAudioDevice(deviceId: String?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (deviceId != null) {
                CallClientSharedContext.getAudioManager()?.setAudioDevice(deviceId)
            } else {
                CallClientSharedContext.getAudioManager()?.restoreToDefaultAudioRoute()
            }
        }
    }

    @Synchronized
    fun getAudioDevice(): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return CallClientSharedContext.getAudioManager()!!.getAudioDevice()
        } else {
            return "Unsupported Android version"
        }
    }

    // Camera handling
    override fun onCameraError(error: String?) {
    }

    /**
     * Forwards camera disconnects to the shared context; the other camera events are not handled.
     */
    override fun onCameraDisconnected() {
        CallClientSharedContext.notifyCameraDisconnected()
    }

    override fun onCameraFreezed(error: String?) {
    }

    override fun onCameraOpening(camera: String?) {
    }

    override fun onFirstFrameAvailable() {
    }

    override fun onCameraClosed() {
    }

    @Synchronized
    fun logVersion() {
        Log.d(TAG, "VERSION_NAME is 0.40.0")
    }

    /**
     * Passes the shared EGL context to the decoder factory when one exists, or null otherwise.
     */
    @Synchronized
    fun getVideoDecoderFactory(): DefaultVideoDecoderFactory {
        return DefaultVideoDecoderFactory(EglUtils.eglBaseContextOrNull())
    }

    @Synchronized
    fun getVideoEncoderFactory(): CallClient.DailyEncoderFactory {
        return CallClient.DailyEncoderFactory()
    }
}
