package co.torvavel.internal.camera

import android.content.Context
import co.torvavel.webrtc.CapturerObserver
import co.torvavel.webrtc.SurfaceTextureHelper

/**
 * Captures one camera into the SurfaceTextureHelper's texture and hands each frame to the
 * CapturerObserver. Every camera call runs on the helper's handler thread, in the order it was
 * asked for, so a stop of one capturer always runs before the start of the next on the same
 * helper. Nothing reaches the camera before initialize; changeCaptureFormat (re)starts capture.
 */
internal abstract class CameraVideoCapturer(
    protected val deviceName: String,
    protected val eventsHandler: CameraEventsHandler,
) {
    interface CameraEventsHandler {
        fun onCameraError(error: String?)
        fun onCameraDisconnected()
        fun onCameraFreezed(error: String?)
        fun onCameraOpening(camera: String?)
        fun onFirstFrameAvailable()
        fun onCameraClosed()
    }

    protected var surfaceTextureHelper: SurfaceTextureHelper? = null
    protected var capturerObserver: CapturerObserver? = null

    // Torch and zoom may be set before initialize; they are read on the helper's thread whenever
    // a session opens or its settings are applied. A null zoom means no zoom (ratio 1).
    @Volatile
    protected var torchEnabled = false
    @Volatile
    protected var zoomRatio: Float? = null

    /**
     * No camera call happens here; only changeCaptureFormat opens one.
     */
    fun initialize(surfaceTextureHelper: SurfaceTextureHelper, context: Context, capturerObserver: CapturerObserver) {
        this.surfaceTextureHelper = surfaceTextureHelper
        this.capturerObserver = capturerObserver
    }

    /**
     * Stops any running session and starts one at the supported size and frame rate nearest to
     * the request; Int.MAX_VALUE asks for the largest.
     */
    fun changeCaptureFormat(width: Int, height: Int, framerate: Int) = post {
        // The old camera is closed before the new one opens, on the same thread.
        stopSession()
        startSession(width, height, framerate)
    }

    fun setTorch(enabled: Boolean) {
        torchEnabled = enabled
        // The value is stored even before initialize, so a later startSession still picks it up.
        post { applySettings() }
    }

    fun setZoom(ratio: Float?) {
        zoomRatio = ratio
        post { applySettings() }
    }

    fun stopCapture() = post { stopSession() }

    fun dispose() = stopCapture()

    /** Opens the camera; ends in onCapturerStarted(true), or in reportError/reportDisconnected. */
    protected abstract fun startSession(width: Int, height: Int, framerate: Int)

    /** Closes the camera if one is open or opening; returns whether capture had started. */
    protected abstract fun stopSession(): Boolean

    /** Applies torch and zoom to a running session. */
    protected abstract fun applySettings()

    protected fun startListening() {
        // Each session start gets a fresh flag, so onFirstFrameAvailable fires once per session.
        var firstFrame = true
        surfaceTextureHelper!!.startListening { frame ->
            if (firstFrame) {
                firstFrame = false
                eventsHandler.onFirstFrameAvailable()
            }
            capturerObserver!!.onFrameCaptured(frame)
        }
    }

    protected fun reportError(error: String?) {
        // A capture that had started is reported stopped by stopSession. Only one that never
        // started gets onCapturerStarted(false).
        if (!stopSession()) {
            capturerObserver!!.onCapturerStarted(false)
        }
        eventsHandler.onCameraError(error)
    }

    protected fun reportDisconnected() {
        if (!stopSession()) {
            capturerObserver!!.onCapturerStarted(false)
        }
        eventsHandler.onCameraDisconnected()
    }

    private fun post(task: () -> Unit) {
        // Before initialize there is no helper, so the task is dropped, not queued.
        surfaceTextureHelper?.handler?.post(task)
    }
}
