/*
 * Runs a capture session on the camera2 API. startSession chooses the output size and frame-rate
 * range nearest to the request and opens the camera on the helper's thread, with a new Session as
 * the state callback. The Session then goes through its steps in order: device opened, Surface
 * made over the texture, capture session configured, repeating request set, listening, and only
 * then onCapturerStarted(true). The session field marks the current Session, and stopSession
 * clears it. Any callback whose Session is no longer current closes the device or capture session
 * it was handed. Torch and zoom changes rebuild the repeating request of a started Session.
 */
package co.torvavel.internal.camera

import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.os.Build
import android.util.Range
import android.util.Size
import android.view.Surface
import kotlin.math.abs

/**
 * A camera2 capturer: one repeating request into a Surface over the helper's texture, with the
 * torch and zoom in the request.
 */
@Suppress("DEPRECATION")
internal class Camera2Capturer(
    private val cameraManager: CameraManager,
    deviceName: String,
    eventsHandler: CameraEventsHandler,
) : CameraVideoCapturer(deviceName, eventsHandler) {

    /** The session being opened or running; callbacks of any older session only close it. */
    private var session: Session? = null

    override fun startSession(width: Int, height: Int, framerate: Int) {
        eventsHandler.onCameraOpening(deviceName)
        try {
            val characteristics = cameraManager.getCameraCharacteristics(deviceName)
            // Sizes for a SurfaceTexture output are scored by summed width and height distance, in
            // Longs so Int.MAX_VALUE stays in range. If there is no size, the throw is reported as
            // an error by the catch.
            val size = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                ?.getOutputSizes(SurfaceTexture::class.java)
                ?.minByOrNull { abs(it.width.toLong() - width) + abs(it.height.toLong() - height) }
                ?: throw IllegalStateException("Camera $deviceName lists no capture size")
            // These ranges are in whole frames per second, so 30 fps picks [30, 30] (score 0) over
            // [15, 30] (score 15). A null list leaves the rate out of the request.
            val fpsRange = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
                ?.minByOrNull { abs(it.lower.toLong() - framerate) + abs(it.upper.toLong() - framerate) }
            val session = Session(size, fpsRange)
            // Made current before openCamera, so its callbacks pass the staleness check.
            this.session = session
            cameraManager.openCamera(deviceName, session, surfaceTextureHelper!!.handler)
        } catch (exception: Exception) {
            reportError(exception.toString())
        }
    }

    override fun stopSession(): Boolean {
        val session = session ?: return false
        // Cleared first, so that any later callback of this Session closes what it is handed.
        this.session = null
        if (session.started) {
            surfaceTextureHelper!!.stopListening()
        }
        // Any of these may still be null if opening had not reached that step.
        session.captureSession?.close()
        session.device?.close()
        session.surface?.release()
        // The device is set only once a callback has handed it over, so onCameraClosed follows
        // only a real open.
        if (session.device != null) {
            eventsHandler.onCameraClosed()
        }
        if (session.started) {
            capturerObserver!!.onCapturerStopped()
        }
        return session.started
    }

    override fun applySettings() {
        val session = session ?: return
        if (session.started) {
            // captureSession is set before started becomes true, so the !! holds whenever this
            // runs.
            session.captureSession!!.setRepeatingRequest(session.buildRequest(), null, surfaceTextureHelper!!.handler)
        }
    }

    private inner class Session(val size: Size, val fpsRange: Range<Int>?) : CameraDevice.StateCallback() {
        var device: CameraDevice? = null
        var surface: Surface? = null
        var captureSession: CameraCaptureSession? = null
        var started = false

        override fun onOpened(camera: CameraDevice) {
            if (session !== this) {
                camera.close()
                return
            }
            device = camera
            val helper = surfaceTextureHelper!!
            // Sized before the Surface is made over the texture, so the camera delivers frames at
            // the chosen size.
            helper.setTextureSize(size.width, size.height)
            val surface = Surface(helper.surfaceTexture)
            this.surface = surface
            try {
                camera.createCaptureSession(listOf(surface), object : CameraCaptureSession.StateCallback() {
                    override fun onConfigured(captureSession: CameraCaptureSession) {
                        if (session !== this@Session) {
                            captureSession.close()
                            return
                        }
                        // Stored before the request, so that if setRepeatingRequest throws, the
                        // stopSession inside reportError closes it.
                        this@Session.captureSession = captureSession
                        try {
                            captureSession.setRepeatingRequest(buildRequest(), null, helper.handler)
                        } catch (exception: Exception) {
                            reportError(exception.toString())
                            return
                        }
                        startListening()
                        started = true
                        capturerObserver!!.onCapturerStarted(true)
                    }

                    override fun onConfigureFailed(captureSession: CameraCaptureSession) {
                        // A stale Session's failure is ignored.
                        if (session === this@Session) {
                            reportError("Failed to configure capture session of camera $deviceName")
                        }
                    }
                }, helper.handler)
            } catch (exception: Exception) {
                reportError(exception.toString())
            }
        }

        override fun onDisconnected(camera: CameraDevice) {
            if (session !== this) {
                camera.close()
                return
            }
            // Recorded so that the stopSession inside reportDisconnected closes this device and
            // reports onCameraClosed.
            device = camera
            reportDisconnected()
        }

        override fun onError(camera: CameraDevice, error: Int) {
            if (session !== this) {
                camera.close()
                return
            }
            device = camera
            reportError("Camera $deviceName error $error")
        }

        fun buildRequest(): CaptureRequest {
            // Built fresh each time from the current torchEnabled and zoomRatio.
            val builder = device!!.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
            builder.addTarget(surface!!)
            if (fpsRange != null) {
                builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange)
            }
            builder.set(CaptureRequest.FLASH_MODE, if (torchEnabled) CaptureRequest.FLASH_MODE_TORCH else CaptureRequest.FLASH_MODE_OFF)
            // CONTROL_ZOOM_RATIO exists only from Android R, so on older versions the zoom is left
            // out; a null zoom becomes 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                builder.set(CaptureRequest.CONTROL_ZOOM_RATIO, zoomRatio ?: 1f)
            }
            return builder.build()
        }
    }
}
