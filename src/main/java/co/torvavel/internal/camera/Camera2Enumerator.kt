package co.torvavel.internal.camera

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager

/**
 * Cameras as the camera2 API lists them; a device name is the camera id.
 */
internal class Camera2Enumerator(context: Context) : CameraEnumerator {
    private val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    companion object {
        /**
         * Supported when the camera manager lists at least one camera and none of them has the
         * LEGACY hardware level; otherwise the camera1 API is used.
         */
        @JvmStatic
        fun isSupported(context: Context): Boolean {
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val ids = cameraManager.cameraIdList
            // A single LEGACY camera sends the whole device to camera1, as does an empty camera
            // list.
            return ids.isNotEmpty() && ids.none { id ->
                cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) ==
                    CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
            }
        }
    }

    override val deviceNames: List<String>
        get() = cameraManager.cameraIdList.toList()

    /**
     * A camera with no LENS_FACING value counts as not front facing.
     */
    override fun isFrontFacing(deviceName: String): Boolean =
        cameraManager.getCameraCharacteristics(deviceName).get(CameraCharacteristics.LENS_FACING) ==
            CameraCharacteristics.LENS_FACING_FRONT

    override fun createCapturer(
        deviceName: String,
        eventsHandler: CameraVideoCapturer.CameraEventsHandler,
    ): CameraVideoCapturer = Camera2Capturer(cameraManager, deviceName, eventsHandler)
}
