package co.torvavel.internal.camera

/**
 * Lists the device's cameras by name and creates capturers for them. A device name is what
 * getUserMedia's deviceId constraint and the devices list both use.
 */
internal interface CameraEnumerator {
    /**
     * These names are passed back unchanged to isFrontFacing and createCapturer.
     */
    val deviceNames: List<String>

    fun isFrontFacing(deviceName: String): Boolean

    fun createCapturer(
        deviceName: String,
        eventsHandler: CameraVideoCapturer.CameraEventsHandler,
    ): CameraVideoCapturer
}
