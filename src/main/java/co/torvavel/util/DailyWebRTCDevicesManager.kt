package co.torvavel.util

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import co.torvavel.internal.camera.Camera1Enumerator
import co.torvavel.internal.camera.Camera2Enumerator
import co.torvavel.model.AudioDeviceType
import co.torvavel.model.MediaDeviceInfo

/**
 * Lists the cameras and the audio routes as MediaDeviceInfo. A camera's deviceId is its
 * enumerator's device name (the same camera API choice getUserMedia makes); an audio route's
 * deviceId is its AudioDeviceType name, which DailyAudioManager.setAudioDevice takes back.
 */
internal class DailyWebRTCDevicesManager(private val context: Context) {

    fun enumerateDevices(): List<MediaDeviceInfo> {
        // Checked on every call, so the list follows the cameras present now.
        val enumerator = if (Camera2Enumerator.isSupported(context)) {
            Camera2Enumerator(context)
        } else {
            Camera1Enumerator()
        }
        val cameras = enumerator.deviceNames.map { name ->
            val facing = if (enumerator.isFrontFacing(name)) "front" else "back"
            // The label reads like "Camera 0, facing front"; groupId is left empty.
            MediaDeviceInfo(deviceId = name, groupId = "", kind = "camera", label = "Camera $name, facing $facing")
        }
        return cameras + audioRoutes()
    }

    /**
     * The routes DailyAudioManager can take: Bluetooth and wired when such an input device is
     * plugged (as DailyAudioManager checks them), the earpiece and the speakerphone always.
     */
    private fun audioRoutes(): List<MediaDeviceInfo> {
        val routes = ArrayList<Pair<AudioDeviceType, String>>()
        // getDevices exists only from API 23. Below that, only the earpiece and the speakerphone
        // are listed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val plugged = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)
            if (plugged.any { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP }) {
                routes.add(AudioDeviceType.BLUETOOTH to "Bluetooth")
            }
            if (plugged.any { it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET || it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES }) {
                routes.add(AudioDeviceType.WIRED to "Wired headset")
            }
        }
        // Listed whatever the hardware has.
        routes.add(AudioDeviceType.EARPIECE to "Earpiece")
        routes.add(AudioDeviceType.SPEAKERPHONE to "Speakerphone")
        // deviceId is the constant name, for example "SPEAKERPHONE".
        return routes.map { (type, label) ->
            MediaDeviceInfo(deviceId = type.name, groupId = "", kind = "audio", label = label)
        }
    }
}
