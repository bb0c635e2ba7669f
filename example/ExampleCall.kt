/*
 * A Robolectric test that registers a fake front camera and then drives two call clients. The fake
 * camera is added to the shadow camera manager, so the clients can find a camera when the first
 * one turns its camera on. Each client then goes through join, inputs, app message, leave and
 * release. After each step the main looper is idled, so the callbacks the clients posted run
 * before the next step reads their state. Every result and event is printed with the client's name
 * rather than checked.
 */
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.content.Context
import android.os.Looper
import android.util.Size
import android.graphics.ImageFormat
import co.torvavel.CallClient
import co.torvavel.CallClientListener
import co.torvavel.model.CallJoinData
import co.torvavel.model.CallState
import co.torvavel.model.Participant
import co.torvavel.model.ParticipantId
import co.torvavel.model.ParticipantLeftReason
import co.torvavel.model.Recipient
import co.torvavel.model.RequestListenerWithData
import co.torvavel.model.RequestResultWithData
import co.torvavel.settings.InputSettings
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder

/**
 * The host's part of a call, on Robolectric's main looper: two clients join one room, the first
 * turns its camera and microphone on and sends the second an app message, then both leave.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleCall {
    /**
     * Each line is prefixed with the client's name, so the interleaved output of the two clients
     * can be told apart.
     */
    private fun printingListener(name: String) = object : CallClientListener {
        override fun onCallStateUpdated(state: CallState) = println("[$name] call state: $state")
        override fun onParticipantJoined(participant: Participant) =
            println("[$name] participant joined: ${participant.id} (${participant.info.userName})")
        override fun onParticipantLeft(participant: Participant, reason: ParticipantLeftReason) =
            println("[$name] participant left: ${participant.id} ($reason)")
        override fun onInputsUpdated(inputSettings: InputSettings) =
            println("[$name] inputs: camera ${inputSettings.camera.isEnabled}, microphone ${inputSettings.microphone.isEnabled}")
        override fun onAppMessage(msgData: String, from: ParticipantId) = println("[$name] app message from $from: $msgData")
        override fun onError(message: String) = println("[$name] error: $message")
    }

    private fun printingResult(name: String) = object : RequestListenerWithData<CallJoinData> {
        // Prints the error message when the join fails, and the success value otherwise.
        override fun onRequestResult(result: RequestResultWithData<CallJoinData>) =
            println("[$name] join: ${result.error?.msg ?: result.success}")
    }

    /**
     * Runs the tasks queued on Robolectric's main looper, which is where the clients' callbacks
     * are delivered.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun call() {
        val context = RuntimeEnvironment.getApplication()
        val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // Registered before any client exists, so every camera lookup the clients make sees camera
        // "0".
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics().also {
            shadowOf(it).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
            // The map lists one size, 640×480 in the PRIVATE format, so every size request can
            // only resolve to it.
            shadowOf(it).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(ImageFormat.PRIVATE, Size(640, 480)).build())
        })

        val url = "https://example.test/room"
        // The listener and user name are set before joining, so the first state changes are
        // printed with the right name.
        val first = CallClient(context).apply { addListener(printingListener("first")); setUserName("first") }
        val second = CallClient(context).apply { addListener(printingListener("second")); setUserName("second") }
        // Both joins are queued before one idle, so the two clients join in the same pass of the
        // looper.
        first.join(url, listener = printingResult("first"))
        second.join(url, listener = printingResult("second"))
        idle()

        first.setInputsEnabled(camera = true, microphone = true) { println("[first] inputs: ${it.error?.msg ?: "ok"}") }
        idle()
        // Read after idling, so the inputs update has been handled; a missing media or camera
        // prints as null.
        println("[first] local camera track: ${first.participants().local.media?.camera?.track}")

        // The recipient id is read from the second client's own local participant.
        first.sendAppMessage("{\"hello\":\"second\"}", Recipient.Participant(second.participants().local.id)) {
            println("[first] app message: ${it.error?.msg ?: "sent"}")
        }
        idle()

        // Both leaves are queued before the idle that completes them.
        first.leave { println("[first] leave: ${it.error?.msg ?: "ok"}") }
        second.leave { println("[second] leave: ${it.error?.msg ?: "ok"}") }
        idle()
        // Release comes after the leaves have completed; the last idle runs whatever the releases
        // posted.
        first.release()
        second.release()
        idle()
    }
}
