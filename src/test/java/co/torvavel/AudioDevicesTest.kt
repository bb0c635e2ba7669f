/*
 * Checks, under Robolectric, how a joined client lists cameras and audio routes, reports device
 * changes and picks an audio route. Input devices are plugged and unplugged through the shadow
 * AudioManager, and the looper is idled after each so the client has seen the change before the
 * next assertion. The second test traces the route order: a chosen route holds while its device is
 * present; otherwise Bluetooth beats wired, which beats the speakerphone. Leaving the call returns
 * the audio manager to normal mode.
 */
package co.torvavel

import android.media.AudioDeviceInfo
import android.media.AudioManager
import co.torvavel.model.AvailableDevices
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder

/** Job 7: audio devices, routed through DailyAudioManager, and device changes. */
@RunWith(RobolectricTestRunner::class)
class AudioDevicesTest {
    private val url = "https://calls.example/audio"
    /**
     * A getter rather than a stored field, so each use looks the service up again from the current
     * app context.
     */
    private val audio get() = app.getSystemService(AudioManager::class.java)!!

    /** The audio manager is the shared context's: made anew for each test, and let go after it. */
    @Before @After
    fun fresh() = freshSharedContext()

    /**
     * Adds the device as an input with notification on, then idles the looper so the client's
     * device callbacks run. Returns the device so a test can unplug it later.
     */
    private fun plug(type: Int) = AudioDeviceInfoBuilder.newBuilder().setType(type).build().also {
        shadowOf(audio).addInputDevice(it, true)
        idle()
    }

    private fun unplug(device: AudioDeviceInfo) {
        shadowOf(audio).removeInputDevice(device, true)
        idle()
    }

    @Test
    fun devicesAreListedTheRouteIsSetAndAChangeIsHeard() {
        addCamera("0", front = false)
        addCamera("1", front = true)
        val (client, heard) = joinedClient(url)
        val devices = client.availableDevices()
        // Camera labels are compared only by their last word, so this check relies on the label
        // ending in the camera's facing.
        assertEquals(listOf("0" to "back", "1" to "front"), devices.camera.map { it.deviceId to it.label.substringAfterLast(' ') })
        assertEquals(listOf("EARPIECE", "SPEAKERPHONE"), devices.audio.map { it.deviceId })

        assertFalse(requestResult { client.setAudioDevice("EARPIECE", it) }.isError)
        assertEquals("EARPIECE", client.audioDevice())
        // Choosing the earpiece leaves the speakerphone off.
        assertFalse(audio.isSpeakerphoneOn)

        plug(AudioDeviceInfo.TYPE_WIRED_HEADSET)
        // One device change yields exactly one devices event carrying one argument, the new list.
        // A wired headset is listed ahead of the built-in routes.
        val changed = heard.of("devices").single().single() as AvailableDevices
        assertEquals(listOf("WIRED", "EARPIECE", "SPEAKERPHONE"), changed.audio.map { it.deviceId })
        assertEquals(changed, client.availableDevices())
        client.release()
    }

    @Test
    fun theRouteIsThePreferenceWhileAvailableElseBluetoothThenWiredThenSpeaker() {
        val (client, _) = joinedClient(url)
        // Joining puts the audio manager in communication mode, and with no extra devices the
        // route is the speakerphone.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
        assertEquals("SPEAKERPHONE", client.audioDevice())
        val bluetooth = plug(AudioDeviceInfo.TYPE_BLUETOOTH_SCO)
        assertEquals("BLUETOOTH", client.audioDevice())
        unplug(bluetooth)
        assertEquals("SPEAKERPHONE", client.audioDevice())
        plug(AudioDeviceInfo.TYPE_WIRED_HEADSET)
        assertEquals("WIRED", client.audioDevice())

        requestResult { client.setAudioDevice("SPEAKERPHONE", it) }
        // With the speakerphone chosen explicitly, plugging in Bluetooth does not take the route
        // over.
        val headset = plug(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP)
        assertEquals("SPEAKERPHONE", client.audioDevice())
        requestResult { client.setAudioDevice("WIRED", it) }
        assertEquals("WIRED", client.audioDevice())
        requestResult { client.setAudioDevice("BLUETOOTH", it) }
        assertEquals("BLUETOOTH", client.audioDevice())
        // Unplugging the chosen Bluetooth device falls back to wired, the best route still
        // present.
        unplug(headset)
        assertEquals("WIRED", client.audioDevice())

        // An unknown route is refused and the current route stays.
        assertTrue(requestResult { client.setAudioDevice("HDMI", it) }.isError)
        assertEquals("WIRED", client.audioDevice())
        // The microphone's device id still reads BLUETOOTH, the last route asked for, not the
        // wired route in use.
        assertEquals("BLUETOOTH", client.inputs().microphone.settings.deviceId)

        requestResult { client.leave(it) }
        // Leaving restores normal mode and turns off both the speakerphone and Bluetooth SCO.
        assertEquals(AudioManager.MODE_NORMAL, audio.mode)
        assertFalse(audio.isSpeakerphoneOn || audio.isBluetoothScoOn)
        client.release()
    }
}
