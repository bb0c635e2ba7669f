package co.torvavel.internal.camera

import android.hardware.Camera

/**
 * Cameras as the old android.hardware.Camera API lists them; a device name is the camera index.
 */
@Suppress("DEPRECATION")
internal class Camera1Enumerator : CameraEnumerator {
    override val deviceNames: List<String>
        get() = (0 until Camera.getNumberOfCameras()).map { it.toString() }

    override fun isFrontFacing(deviceName: String): Boolean {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(deviceName.toInt(), info)
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
    }

    override fun createCapturer(
        deviceName: String,
        eventsHandler: CameraVideoCapturer.CameraEventsHandler,
    ): CameraVideoCapturer = Camera1Capturer(deviceName, eventsHandler)
}
