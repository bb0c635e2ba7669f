/*
 * Checks the camera and microphone inputs of a joined client. The tests cover turning inputs on
 * and off, torch and zoom, which camera is chosen, when the video source is kept or rebuilt,
 * partial updates and defaults, background effects that stop at a licence check, a process without
 * EGL, and updates refused before anything is sent. Much of the capture state is static on
 * CallClient: the video source, camera capturer, capture helper, constraints and screen-share
 * intent. So before and after every test, the source is disposed, the capture thread drained and
 * the constraints cleared. Private capturer fields are read by reflection to see which camera,
 * torch and zoom each capturer was given.
 */
package co.torvavel

import android.hardware.camera2.CameraManager
import co.torvavel.client.videoprocessor.Internal_DailyVideoProcessorPlugin
import co.torvavel.model.CallState
import co.torvavel.model.MediaState
import co.torvavel.model.MeetingToken
import co.torvavel.settings.*
import co.torvavel.util.EglUtils
import co.torvavel.webrtc.EglBase
import co.torvavel.webrtc.MediaStream
import engine.Engine
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers

private const val URL = "https://calls.example/inputs"

/**
 * Sends an update that touches only the camera's settings and returns the request result.
 */
private fun CallClient.cameraSettings(settings: VideoMediaTrackSettingsUpdate) =
    requestResult { updateInputs(InputSettingsUpdate(camera = CameraInputSettingsUpdate(settings = settings)), it) }

/** The camera the current capturer was made for, and the torch and zoom it was given. */
private fun cameraInUse(): String = ReflectionHelpers.getField(CallClient.cameraCapturer!!, "deviceName")
/**
 * Read straight from the current capturer, so after a rebuild they show what the new capturer was
 * given.
 */
private fun torchAndZoom(): Pair<Boolean, Float?> =
    CallClient.cameraCapturer!!.let { ReflectionHelpers.getField<Boolean>(it, "torchEnabled") to ReflectionHelpers.getField(it, "zoomRatio") }

/** Jobs 6 and 18: camera and microphone inputs, and the camera's background effects. */
@RunWith(RobolectricTestRunner::class)
class InputsTest {
    /** Stops any capture left running (the capture thread is shared) and forgets its constraints. */
    @Before
    fun forgetEarlierCapture() {
        CallClientMedia.disposeVideoSource()
        // Idles the capture helper's looper so work posted there by the disposal runs before the
        // test goes on.
        CallClient.surfaceTextureHelper?.let { shadowOf(it.handler.looper).idle() }
        CallClient.videoConstraints = null
    }

    @After
    fun stopCapture() = forgetEarlierCapture()

    @Test
    fun cameraAndMicrophoneTurnOnShowTheirTracksAndTurnOff() {
        addCamera("0", front = false)
        addCamera("1", front = true)
        val (client, heard) = joinedClient(URL)
        // Both inputs are enabled in one request, then torch and zoom are set on the running
        // camera.
        assertFalse(requestResult { client.setInputsEnabled(camera = true, microphone = true, listener = it) }.isError)
        assertFalse(requestResult { client.setCameraTorch(true, it) }.isError)
        assertFalse(requestResult { client.setCameraZoom(2.0, it) }.isError)

        val inputs = client.inputs()
        assertTrue(inputs.camera.isEnabled && inputs.microphone.isEnabled && inputs.camera.settings.torch)
        assertEquals(2.0, inputs.camera.settings.zoom, 0.0)
        // The last inputs event carries the same state that inputs() returns.
        assertEquals(inputs, heard.of("inputs").last().single())
        // With no facing asked, front camera 1 is chosen over back camera 0.
        assertEquals("1", cameraInUse())
        val media = { client.participants().local.media!! }
        assertEquals(MediaState.playable, media().camera.state)
        // The camera track in the local media is the last video track of the client's stream in
        // the engine.
        assertEquals(MediaStream.videoTracksOf(Engine.streamOf(client)).last().id(), media().camera.track!!.id)
        assertEquals(MediaState.playable, media().microphone.state)
        val source = CallClient.videoSource!!
        // The source counts as started only after the capture thread's looper has run.
        shadowOf(CallClient.surfaceTextureHelper!!.handler.looper).idle()
        assertTrue(source.isStarted)

        // Turning the camera off disposes the source and drops the capturer, while the microphone
        // stays on.
        assertFalse(requestResult { client.setInputsEnabled(camera = false, listener = it) }.isError)
        assertTrue(source.isDisposed)
        assertNull(CallClient.cameraCapturer)
        assertEquals(MediaState.off, media().camera.state)
        assertEquals(MediaState.playable, media().microphone.state)
        client.release()
    }

    @Test
    fun aDisconnectedCameraTurnsTheCameraInputOff() {
        addCamera("1", front = true)
        val (client, _) = joinedClient(URL)
        requestResult { client.setInputsEnabled(camera = true, listener = it) }
        shadowOf(CallClient.surfaceTextureHelper!!.handler.looper).idle()
        // The shadow CameraManager reports a disconnect. The capture thread and then the main
        // looper are idled so the client can react.
        shadowOf(app.getSystemService(CameraManager::class.java)).triggerDisconnect()
        shadowOf(CallClient.surfaceTextureHelper!!.handler.looper).idle()
        idle()
        assertFalse(client.inputs().camera.isEnabled)
        assertNull(CallClient.cameraCapturer)
        client.release()
    }

    @Test
    fun backgroundEffectsStopAtTheLicenceCheckAndThePlainCameraStillWorks() {
        addCamera("1", front = true)
        // One update that enables the camera with a background blur, used both for the join and
        // for the tokenless client.
        val blur = InputSettingsUpdate(camera = CameraInputSettingsUpdate(
            isEnabled = Enable(), settings = VideoMediaTrackSettingsUpdate(processor = VideoProcessor.BackgroundBlur(0.5))))
        // A join that asks for the effect joins with the camera off and reports the refusal.
        val client = CallClient(app)
        val heard = Heard().also { client.addListener(it) }
        // The join itself succeeds even though the effect is refused.
        assertFalse(dataResult { client.join(URL, MeetingToken("a-meeting-token"), ClientSettingsUpdate(blur), it) }.isError)
        assertEquals(CallState.joined, client.callState())
        assertTrue(heard.of("error").toString(), heard.of("error").single().single().toString().contains("licence check failed"))
        assertFalse(client.inputs().camera.isEnabled)

        // Enabling the camera without the effect still works after the refusal.
        assertFalse(requestResult { client.setInputsEnabled(camera = true, listener = it) }.isError)
        assertEquals(MediaState.playable, client.participants().local.media!!.camera.state)
        client.release()

        // Without a meeting token there is no processor key: refused before the effects SDK.
        val (tokenless, _) = joinedClient("https://calls.example/no-token")
        // Here the refusal comes back as the request's own error.
        assertTrue(requestResult { tokenless.updateInputs(blur, it) }.error!!.msg.contains("Missing video processor token"))
        tokenless.release()
    }

    @Test
    fun theCameraIsChosenByDeviceIdWhenItFacesTheAskedWayElseByFacingMode() {
        // Cameras 0 and 2 face back; cameras 1 and 3 face front.
        addCamera("0", front = false)
        addCamera("1", front = true)
        addCamera("2", front = false)
        addCamera("3", front = true)
        val (client, _) = joinedClient(URL)
        requestResult { client.setInputsEnabled(camera = true, listener = it) }
        assertEquals("1", cameraInUse())
        // The id of a front camera is honoured because it matches the facing asked for.
        client.cameraSettings(VideoMediaTrackSettingsUpdate(deviceId = Device("3")))
        assertEquals("3", cameraInUse())
        // The inputs still ask for the user-facing camera, so a back camera's id alone is not kept.
        client.cameraSettings(VideoMediaTrackSettingsUpdate(deviceId = Device("2")))
        assertEquals("1", cameraInUse())
        // Once the facing is environment, back camera 2 is used.
        client.cameraSettings(VideoMediaTrackSettingsUpdate(facingMode = FacingModeUpdate.environment))
        assertEquals("2", cameraInUse())
        // An unknown id gives back camera 0 under environment facing.
        client.cameraSettings(VideoMediaTrackSettingsUpdate(deviceId = Device("9")))
        assertEquals("0", cameraInUse())
        shadowOf(app.getSystemService(CameraManager::class.java)).apply { removeCamera("0"); removeCamera("2") }
        // With both back cameras removed and an unknown id, front camera 1 is used.
        client.cameraSettings(VideoMediaTrackSettingsUpdate(deviceId = Device("8")))
        assertEquals("1", cameraInUse())
        client.release()
    }

    @Test
    fun theVideoSourceIsReusedForTorchZoomAndMicrophoneAndRebuiltForCaptureChanges() {
        addCamera("1", front = true)
        val (client, _) = joinedClient(URL)
        requestResult { client.setInputsEnabled(camera = true, listener = it) }
        // Kept so identity checks can show that the torch, zoom and microphone changes reuse them.
        val source = CallClient.videoSource!!
        val capturer = CallClient.cameraCapturer!!
        requestResult { client.setCameraTorch(true, it) }
        requestResult { client.setCameraZoom(2.0, it) }
        requestResult { client.setInputsEnabled(microphone = true, listener = it) }
        assertSame(source, CallClient.videoSource)
        assertSame(capturer, CallClient.cameraCapturer)
        assertEquals(true to 2f, torchAndZoom())
        assertFalse(source.isDisposed)

        // A width change disposes the source and makes a new capturer, and the new capturer keeps
        // the earlier torch and zoom.
        client.cameraSettings(VideoMediaTrackSettingsUpdate(width = Width(640)))
        assertTrue(source.isDisposed)
        assertNotSame(capturer, CallClient.cameraCapturer)
        assertEquals(true to 2f, torchAndZoom())
        // The new source is the one behind the last video track in the engine's stream.
        assertSame(CallClient.videoSource, MediaStream.videoTracksOf(Engine.streamOf(client)).last().source)
        client.release()
    }

    @Test
    fun inputUpdatesChangeOnlyWhatTheyNameAndDefaultsRestore() {
        val (client, _) = joinedClient(URL)
        requestResult { client.setInputsEnabled(microphone = true, listener = it) }
        assertFalse(client.inputs().camera.isEnabled)
        assertTrue(client.inputs().microphone.isEnabled)
        // Only camera settings are named, so the microphone stays enabled.
        client.cameraSettings(VideoMediaTrackSettingsUpdate(
            width = Width(640), height = Height(480), frameRate = FrameRate(15), facingMode = FacingModeUpdate.environment))
        val settings = client.inputs().camera.settings
        assertEquals(listOf(640, 480, 15, "environment"), listOf(settings.width, settings.height, settings.frameRate, settings.facingMode.name))
        assertTrue(client.inputs().microphone.isEnabled)

        // FromDefaults on the camera settings restores the default width of 1280.
        requestResult { client.updateInputs(InputSettingsUpdate(camera = CameraInputSettingsUpdate(settings = FromDefaults())), it) }
        assertEquals(1280, client.inputs().camera.settings.width)
        // FromDefaults for all inputs also turns the microphone off.
        requestResult { client.updateInputs(FromDefaults(), it) }
        assertFalse(client.inputs().microphone.isEnabled)
        client.release()
    }

    /**
     * EglUtils keeps the first EglBase it makes for the whole process, and CallClient the capture
     * helper made with it, so once EGL has worked the EGL-failure branch cannot be reached again.
     * This test stands for a process where EGL never worked: it forgets both until it ends.
     */
    @Test
    fun withoutEglTheCameraIsTurnedOffAndAnErrorHeardWhileTheMicrophoneWorks() {
        freshSharedContext()
        addCamera("1", front = true)
        val (client, heard) = joinedClient(URL)
        // The lazy holding the shared EglBase is reset by hand. A fresh initializer and the
        // uninitialized marker make the next read create an EglBase again, and that creation is
        // made to fail below. The fields' current values are saved first.
        val lazy = ReflectionHelpers.getStaticField<Any>(EglUtils::class.java, "eglBaseLazy")
        val kept = listOf("initializer", "_value").associateWith { ReflectionHelpers.getField<Any?>(lazy, it) }
        val helper = CallClient.surfaceTextureHelper
        ReflectionHelpers.setField(lazy, "initializer", { EglBase.create() })
        ReflectionHelpers.setField(lazy, "_value", ReflectionHelpers.getStaticField<Any>(Class.forName("kotlin.UNINITIALIZED_VALUE"), "INSTANCE"))
        // The helper is cleared too, so the client must build a new one with the failing EGL.
        CallClient.surfaceTextureHelper = null
        EglBase.setCreateFails(true)
        try {
            assertFalse(requestResult { client.setInputsEnabled(camera = true, microphone = true, listener = it) }.isError)
            idle()
            assertFalse(client.inputs().camera.isEnabled)
            // One error event mentioning EGL is heard, while the request itself is not an error.
            assertTrue(heard.of("error").single().single().toString().contains("EGL"))
            assertNull(CallClient.videoSource)
            assertEquals(MediaState.off, client.participants().local.media!!.camera.state)
            assertEquals(MediaState.playable, client.participants().local.media!!.microphone.state)
        } finally {
            EglBase.setCreateFails(false)
            kept.forEach { (name, value) -> ReflectionHelpers.setField(lazy, name, value) }
            CallClient.surfaceTextureHelper = helper
        }
        client.release()
    }

    @Test
    @Config(shadows = [ShadowOtherProcessorPlugin::class])
    fun screenShareWithoutAnIntentAndAnEnabledProcessorOfAnotherPluginVersionAreRefusedBeforeSending() {
        // Taken out here and put back at the end, so this test runs with no projection intent set.
        val intent = CallClient.screenShareProjectionIntent.getAndSet(null)
        val (client, heard) = joinedClient(URL)
        val before = heard.events.size
        // updateInputs without a listener throws when refused. The helper returns the message, or
        // fails the test if nothing was thrown.
        fun refused(update: InputSettingsUpdate) =
            try { client.updateInputs(update); fail("not refused: $update"); "" } catch (e: RuntimeException) { e.message!! }
        assertTrue(refused(InputSettingsUpdate(screenVideo = ScreenVideoInputSettingsUpdate(Enable())))
            .contains("setScreenShareProjectionIntent"))
        assertTrue(refused(InputSettingsUpdate(camera = CameraInputSettingsUpdate(settings =
            VideoMediaTrackSettingsUpdate(processor = VideoProcessor.BackgroundImage("beach.png"))))).contains("plugin version"))
        idle()
        // The event count is checked after idling, to show that neither refused update raised an
        // event.
        assertEquals(before, heard.events.size)

        // Setting no processor is accepted under the same shadowed plugin.
        assertFalse(client.cameraSettings(VideoMediaTrackSettingsUpdate(processor = VideoProcessor.None)).isError)
        assertEquals(VideoProcessor.None, client.inputs().camera.settings.processor)
        CallClient.screenShareProjectionIntent.set(intent)
        client.release()
    }
}

/** A processor plugin of another version than the library accepts. */
@Implements(Internal_DailyVideoProcessorPlugin::class)
class ShadowOtherProcessorPlugin {
    companion object {
        /**
         * Reports a version code the library refuses, which produces the plugin version message
         * checked above.
         */
        @JvmStatic @Implementation
        fun internal_versionCode() = 2
    }
}
