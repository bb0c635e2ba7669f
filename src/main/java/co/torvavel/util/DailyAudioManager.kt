/*
 * Routes call audio between Bluetooth SCO, a wired headset, the earpiece and the speakerphone
 * through the platform AudioManager on API 23 and above, and does nothing on older versions. A set
 * of active clients decides when communication mode is entered and left. A device chosen through
 * setAudioDevice is stored as the preference and reapplied by configureDefaultAudioRoute while it
 * is still plugged in. Plug and unplug events reach the overridable onDevicesChanged hook until
 * onDestroy removes the callback.
 */
package co.torvavel.util

import android.content.Context
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.util.Log
import co.torvavel.CallClient
import co.torvavel.model.AudioDeviceType

open class DailyAudioManager(appContext: Context) {
  /**
   * Null below API 23, which makes every routing call in this class a no-op through safe calls.
   */
  private val audioManager: AudioManager?
  private var preferredAudioDevice: AudioDeviceType? = null
  /**
   * Only the moves from empty to non-empty and back to empty switch the audio mode.
   */
  private val activeClients = HashSet<CallClient>()
  private val audioDeviceCallback: AudioDeviceCallback?

  companion object {
    private const val TAG = "DailyAudioManager"
  }

  init {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      val audioManager = appContext.getSystemService(Context.AUDIO_SERVICE)
        as AudioManager
      this.audioManager = audioManager
      this.audioDeviceCallback = object : AudioDeviceCallback() {
        override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>) {
          onDevicesChanged()
        }

        override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>) {
          onDevicesChanged()
        }
      }
      audioManager.registerAudioDeviceCallback(audioDeviceCallback, null)
    } else {
      this.audioManager = null
      this.audioDeviceCallback = null
    }
  }

  fun isThePreferredAudioDeviceAvailable(isBluetoothPlugged: Boolean, isHeadSetPlugged: Boolean): Boolean {
    // EARPIECE and SPEAKERPHONE fall into the else branch and always count as available, while
    // Bluetooth and wired depend on the plugged flags.
    val isAvailable = when (preferredAudioDevice) {
      null -> false
      AudioDeviceType.BLUETOOTH -> isBluetoothPlugged
      AudioDeviceType.WIRED -> isHeadSetPlugged
      else -> true
    }
    Log.d(
      TAG,
      "isThePreferredAudioDeviceAvailable(preferredAudioDevice=$preferredAudioDevice, isAvailable=$isAvailable)"
    )
    return isAvailable
  }

  // Called when audio devices change (plugged/unplugged).
  open fun onDevicesChanged() { }

  fun restoreToDefaultAudioRoute() {
    // Clears and reroutes only when a preference exists, so repeated calls do nothing.
    if (this.preferredAudioDevice != null) {
      this.preferredAudioDevice = null

      configureDefaultAudioRoute()
    }
  }

  fun configureDefaultAudioRoute() {
    val audioManager = this.audioManager ?: return

    val plugged = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)

    // Only input devices are scanned, and either an SCO or an A2DP type counts as Bluetooth.
    val isBluetoothPlugged = plugged.any {
      it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
    }

    val isHeadSetPlugged = plugged.any {
      it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET || it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
    }

    if (isThePreferredAudioDeviceAvailable(isBluetoothPlugged, isHeadSetPlugged)) {
      // The enum name round-trips through toString and valueOf, so the stored preference is
      // reapplied unchanged.
      setAudioDevice(this.preferredAudioDevice.toString())
      return
    } else {
      // Without a usable preference Bluetooth wins, then a wired headset: with nothing plugged the
      // speakerphone goes on, and with only a headset it stays off with SCO off.
      if (isBluetoothPlugged) {
        Log.d(TAG, "configureDefaultAudioRoute, isBluetoothPlugged: $isBluetoothPlugged")
        setBluetoothSco(true)
        audioManager.isSpeakerphoneOn = false
        return
      } else {
        Log.d(TAG, "configureDefaultAudioRoute, isHeadSetPlugged: $isHeadSetPlugged")
        setBluetoothSco(false)
        audioManager.isSpeakerphoneOn = !isHeadSetPlugged
        return
      }
    }
  }

  fun clientInActiveCall(client: CallClient) {
    // Communication mode and routing are set only for the first client, and adding a client
    // already present leaves the set unchanged.
    if (this.activeClients.isEmpty()) {
      this.audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
      configureDefaultAudioRoute()
    }
    this.activeClients.add(client)
  }

  fun clientEndActiveCall(client: CallClient) {
    if (this.activeClients.isEmpty()) {
      return
    }
    this.activeClients.remove(client)
    // Only the last client leaving restores normal mode and turns SCO and speaker off, and the
    // preferred device is kept for the next call.
    if (this.activeClients.isEmpty()) {
      this.audioManager?.mode = AudioManager.MODE_NORMAL
      setBluetoothSco(false)
      this.audioManager?.isSpeakerphoneOn = false
    }
  }

  fun setAudioDevice(deviceId: String) {
    Log.d(TAG, "setAudioDevice(audioDeviceType=$deviceId)")
    // valueOf throws IllegalArgumentException for a string that is not an AudioDeviceType name, so
    // the old preference stays and nothing is rerouted.
    this.preferredAudioDevice = AudioDeviceType.valueOf(deviceId)

    when (this.preferredAudioDevice) {
      AudioDeviceType.BLUETOOTH -> {
        this.audioManager?.isSpeakerphoneOn = false
        setBluetoothSco(true)
      }
      AudioDeviceType.WIRED,
      AudioDeviceType.EARPIECE -> {
        setBluetoothSco(false)
        this.audioManager?.isSpeakerphoneOn = false
      }
      AudioDeviceType.SPEAKERPHONE -> {
        setBluetoothSco(false)
        this.audioManager?.isSpeakerphoneOn = true
      }
      else -> Log.e(TAG, "Invalid audio device selection")
    }
  }

  fun getAudioDevice(): String {
    val audioManager = this.audioManager ?: return "Unsupported Android version"
    // Reports the route by priority: SCO on beats speakerphone, which beats a plugged wired
    // headset, and otherwise the earpiece is assumed.
    return when {
      audioManager.isBluetoothScoOn ->
        AudioDeviceType.BLUETOOTH.toString()
      audioManager.isSpeakerphoneOn ->
        AudioDeviceType.SPEAKERPHONE.toString()
      audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS).any {
        it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET || it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
      } ->
        AudioDeviceType.WIRED.toString()
      else ->
        AudioDeviceType.EARPIECE.toString()
    }
  }

  fun onDestroy() {
    audioManager?.unregisterAudioDeviceCallback(audioDeviceCallback)
  }

  private fun setBluetoothSco(on: Boolean) {
    // SCO is started before it is marked on, and marked off before it is stopped.
    if (on) {
      this.audioManager?.startBluetoothSco()
      this.audioManager?.isBluetoothScoOn = true
    } else {
      this.audioManager?.isBluetoothScoOn = false
      this.audioManager?.stopBluetoothSco()
    }
  }
}
