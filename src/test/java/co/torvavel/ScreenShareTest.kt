/*
 * Exercises screen sharing on a joined client. Enabling the screen input without a projection
 * intent fails, while startScreenShare with one starts a DailyScreenCapturerAndroid at the window
 * size. Stopping, or the system ending the projection, tears the capture down and turns the input
 * off. part reads the running ScreenVideoCapturer's private fields by reflection, so it works only
 * while CallClient.screenVideoCapturer is set. The last test draws onto the helper's surface and
 * steps both loopers to check repeated still frames and their timestamps, and teardown clears the
 * shared source and intent held at class level.
 */
package co.torvavel

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.Surface
import android.view.WindowManager
import co.torvavel.internal.screen.DailyScreenCapturerAndroid
import co.torvavel.model.MediaState
import co.torvavel.settings.InputSettingsUpdate
import co.torvavel.settings.ScreenVideoInputSettingsUpdate
import co.torvavel.util.ScreenVideoCapturer
import co.torvavel.webrtc.SurfaceTextureHelper
import co.torvavel.webrtc.VideoTrack
import engine.Engine
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 10: screen share through the projection intent, ScreenVideoCapturer and DailyScreenCapturerAndroid. */
@RunWith(RobolectricTestRunner::class)
class ScreenShareTest {
    private lateinit var client: CallClient

    @Before fun join() { client = joinedClient("https://calls.example/screen").first }

    @After fun release() {
        CallClientMedia.disposeScreenVideoSource()
        client.release()
        CallClient.screenShareProjectionIntent.set(null)
    }

    private fun screen() = client.participants().local.media!!.screenVideo

    /** A private part of the running ScreenVideoCapturer (the capturer, or its texture helper). */
    @Suppress("UNCHECKED_CAST")
    private fun <T> part(name: String) = ScreenVideoCapturer::class.java.getDeclaredField(name)
        .apply { isAccessible = true }.get(CallClient.screenVideoCapturer) as T

    @Test
    fun screenShareStartsAndStops() {
        val enable = InputSettingsUpdate(screenVideo = ScreenVideoInputSettingsUpdate.Builder().withEnabled(true).build())
        // The failure message points to setScreenShareProjectionIntent, which has to be set before
        // the input can be enabled through updateInputs.
        assertTrue(assertThrows(RuntimeException::class.java) { client.updateInputs(enable) }.message!!.contains("setScreenShareProjectionIntent"))

        val intent = Intent("projection")
        // startScreenShare takes the projection intent directly, unlike updateInputs above.
        assertFalse(requestResult { client.startScreenShare(intent, it) }.isError)
        assertEquals(MediaState.playable, screen().state)
        val capturer = part<DailyScreenCapturerAndroid>("capturer")
        val helper = part<SurfaceTextureHelper>("surfaceTextureHelper")
        val screenSize = (app.getSystemService(Context.WINDOW_SERVICE) as WindowManager).maximumWindowMetrics.bounds
        // The capturer holds the very intent that was passed in.
        assertSame(intent, capturer.mediaProjectionPermissionResultData)
        assertTrue(capturer.isCapturing)
        // The capture size is the device's maximum window bounds.
        assertEquals(screenSize.width() to screenSize.height(), capturer.captureWidth to capturer.captureHeight)
        // Read before stopping, so its disposal can be checked afterwards.
        val source = CallClient.screenVideoSource!!

        assertFalse(requestResult { client.stopScreenShare(it) }.isError)
        // The capturer's texture helper goes with it, thread and all.
        helper.handler.looper.thread.join(1000)
        // join waits up to a second, after which the helper's thread must have ended.
        assertFalse(helper.handler.looper.thread.isAlive)
        assertFalse(capturer.isCapturing)
        assertTrue(capturer.isDisposed)
        assertTrue(source.isDisposed)
        // Stopping clears the shared capturer, so part cannot be used after this point.
        assertNull(CallClient.screenVideoCapturer)
        assertEquals(MediaState.off, screen().state)
    }

    @Test
    fun systemStopTurnsTheScreenInputOff() {
        requestResult { client.startScreenShare(Intent(), it) }
        // Calling the projection callback's onStop acts as the system ending the projection;
        // idle() lets the client react on the main looper.
        part<DailyScreenCapturerAndroid>("capturer").mediaProjectionCallback.onStop()
        idle()
        assertFalse(client.inputs().screenVideo.isEnabled)
        assertEquals(MediaState.off, screen().state)
    }

    @Test
    fun aStillScreenIsRepeatedEvery200MsStampedByArrival() {
        requestResult { client.startScreenShare(Intent(), it) }
        val helper = part<SurfaceTextureHelper>("surfaceTextureHelper")
        val looper = shadowOf(helper.handler.looper)
        val stamps = mutableListOf<Long>()
        // A sink on the screen track's handle records each frame's timestamp.
        VideoTrack(Engine.tracks.getValue(screen().track!!.id)).addSink { stamps += it.timestampNs }
        val surface = Surface(helper.surfaceTexture)
        // Posting an empty canvas produces a new frame once the helper's looper runs.
        fun draw() = surface.unlockCanvasAndPost(surface.lockCanvas(null)).also { looper.idle() }
        fun after(ms: Long) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
            looper.idle()
        }
        val start = SystemClock.elapsedRealtimeNanos()

        draw()
        // One new frame in 200 ms: the last one is repeated, stamped by the time since it first came.
        after(200)
        after(200)
        // Two new frames in 200 ms: nothing is repeated.
        draw()
        after(100)
        draw()
        after(100)
        after(200)
        // In ms: the first frame at 0, its repeats at 200 and 400, new frames at 400 and 500, and
        // at 800 a repeat of the 500 frame, stamped 500 plus the 300 ms since it came.
        assertEquals(listOf(0L, 200, 400, 400, 500, 800), stamps.map { (it - start) / 1_000_000 })

        requestResult { client.stopScreenShare(it) }
        helper.handler.looper.thread.join(1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // After the stop, no more repeats arrive, even as the main clock moves on 400 ms.
        assertEquals(6, stamps.size)
    }
}
