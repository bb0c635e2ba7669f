/*
 * Runs a capture session on the old camera API. startSession opens the camera by index and picks
 * the preview size and frame-rate range nearest to the request. It then applies torch and zoom and
 * points the preview at the helper's texture before it forwards frames. stopSession and the error
 * callback both go through the camera field, and clearing that field first makes callbacks from a
 * released camera do nothing. The started flag tells stopSession whether listening and
 * onCapturerStarted(true) have happened, which decides what it undoes and reports.
 */
package co.torvavel.internal.camera

import android.hardware.Camera
import kotlin.math.abs

/**
 * An android.hardware.Camera capturer: the preview goes to the helper's texture, with the torch
 * and zoom in the camera parameters.
 */
@Suppress("DEPRECATION")
internal class Camera1Capturer(
    deviceName: String,
    eventsHandler: CameraEventsHandler,
) : CameraVideoCapturer(deviceName, eventsHandler) {

    private var camera: Camera? = null
    private var started = false

    override fun startSession(width: Int, height: Int, framerate: Int) {
        eventsHandler.onCameraOpening(deviceName)
        try {
            // Opened on the helper's thread, so the error callback arrives there too.
            val camera = Camera.open(deviceName.toInt())
            // Stored before configuring, so that any failure below reaches stopSession through
            // reportError and the camera is released.
            this.camera = camera
            camera.setErrorCallback { error, _ ->
                if (this.camera === camera) {
                    // An evicted camera is reported as a disconnect; every other error code is
                    // reported as an error.
                    if (error == Camera.CAMERA_ERROR_EVICTED) {
                        reportDisconnected()
                    } else {
                        reportError("Camera $deviceName error $error")
                    }
                }
            }
            val parameters = camera.parameters
            // Longs keep the summed distance in range when Int.MAX_VALUE asks for the largest
            // size. Asking for 1280×720 from 1280×960 (distance 240) and 960×720 (distance 320)
            // picks 1280×960.
            val size = parameters.supportedPreviewSizes
                .minBy { abs(it.width.toLong() - width) + abs(it.height.toLong() - height) }
            parameters.setPreviewSize(size.width, size.height)
            // Preview frame rates are in frames per 1000 seconds.
            parameters.supportedPreviewFpsRange
                ?.minByOrNull { abs(it[0] - framerate * 1000L) + abs(it[1] - framerate * 1000L) }
                ?.let { parameters.setPreviewFpsRange(it[0], it[1]) }
            setTorchAndZoom(parameters)
            camera.parameters = parameters
            val helper = surfaceTextureHelper!!
            helper.setTextureSize(size.width, size.height)
            camera.setPreviewTexture(helper.surfaceTexture)
            camera.startPreview()
        } catch (exception: Exception) {
            reportError(exception.toString())
            return
        }
        startListening()
        started = true
        capturerObserver!!.onCapturerStarted(true)
    }

    override fun stopSession(): Boolean {
        val camera = camera ?: return false
        this.camera = null
        val wasStarted = started
        started = false
        // Listening began only once started was set, so a camera that failed while opening skips
        // this step and the stopped report.
        if (wasStarted) {
            surfaceTextureHelper!!.stopListening()
        }
        camera.stopPreview()
        camera.release()
        eventsHandler.onCameraClosed()
        if (wasStarted) {
            capturerObserver!!.onCapturerStopped()
        }
        return wasStarted
    }

    override fun applySettings() {
        val camera = camera ?: return
        val parameters = camera.parameters
        setTorchAndZoom(parameters)
        camera.parameters = parameters
    }

    private fun setTorchAndZoom(parameters: Camera.Parameters) {
        val flashMode = if (torchEnabled) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
        // The flash mode is set only if the camera lists it; a null list leaves the flash
        // untouched.
        if (parameters.supportedFlashModes?.contains(flashMode) == true) {
            parameters.flashMode = flashMode
        }
        if (parameters.isZoomSupported) {
            // Zoom ratios are in hundredths, the first one being 100 (no zoom).
            val ratio = (zoomRatio ?: 1f) * 100
            // Example: zoom 2 targets 200, and among ratios 100, 150, 200 and 300 index 2 is
            // chosen; a null zoom targets 100.
            parameters.zoom = parameters.zoomRatios.indices.minBy { abs(parameters.zoomRatios[it] - ratio) }
        }
    }
}
