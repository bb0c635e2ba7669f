/*
 * Renders Alice's camera, as received by Bob, through VideoView, VideoTextureView,
 * VideoTrackCapturerToBitmap and VideoTrackCapturerToSurface. Setup adds a front camera, joins
 * both clients to one room, enables Alice's camera and takes the track from Bob's view of her.
 * Each test pushes frames by hand with send, which writes an I420 buffer into the track source's
 * capturer observer. Each test then ends with assertReleased, which checks through Engine that
 * nothing still retains the track handle and that no sinks are left. Timing is driven on the main
 * looper with idle() and shadow idleFor.
 */
package co.torvavel

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import co.torvavel.beta.VideoFrameDetails
import co.torvavel.beta.VideoTrackPeriodicStats
import co.torvavel.beta.VideoTrackStatsListener
import co.torvavel.capture.VideoTrackCapturerToBitmap
import co.torvavel.capture.VideoTrackCapturerToSurface
import co.torvavel.model.MediaStreamTrack
import co.torvavel.view.VideoSize
import co.torvavel.view.VideoTextureView
import co.torvavel.view.VideoView
import co.torvavel.webrtc.JavaI420Buffer
import co.torvavel.webrtc.RendererCommon.ScalingType
import co.torvavel.webrtc.VideoFrame
import co.torvavel.webrtc.VideoTrack
import engine.Engine
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Job 17: a remote participant's camera rendered in views, a Surface and a Bitmap. */
@RunWith(RobolectricTestRunner::class)
class RenderingTest {
    private lateinit var alice: CallClient
    private lateinit var bob: CallClient
    /** Alice's camera track, as Bob sees it. */
    private lateinit var camera: MediaStreamTrack
    /**
     * Looked up from the current camera id on each access, so it follows the track taken in setup.
     */
    private val handle get() = Engine.tracks.getValue(camera.id)

    @Before fun aliceSharesHerCamera() {
        // Added before the clients join, so Alice has a camera to enable.
        addCamera("0", front = true)
        alice = joinedClient("https://calls.example/render").first
        bob = joinedClient("https://calls.example/render").first
        requestResult { alice.setInputsEnabled(camera = true, listener = it) }
        camera = bob.participants().all.getValue(alice.participants().local.id).media!!.camera.track!!
    }

    @After fun release() {
        requestResult { alice.setInputsEnabled(camera = false, listener = it) }
        alice.release()
        bob.release()
    }

    /** Alice's camera captures a frame (the camera stand-in gives none of its own), [fill] in every plane. */
    private fun send(width: Int, height: Int, rotation: Int = 0, fill: Byte = 0) {
        // Each of the Y, U and V buffers is filled to its capacity with fill, giving one value per
        // plane across the whole frame.
        val buffer = JavaI420Buffer.allocate(width, height).apply { listOf(dataY, dataU, dataV).forEach { it.put(ByteArray(it.capacity()) { fill }) } }
        // The frame goes straight into the source's observer, stamped with the current
        // elapsed-realtime clock.
        VideoTrack(handle).source.capturerObserver.onFrameCaptured(VideoFrame(buffer, rotation, SystemClock.elapsedRealtimeNanos()))
    }

    private fun assertReleased() {
        // Zero retains and an empty sink list mean that every renderer or capturer that held the
        // track has let it go.
        assertEquals(0, Engine.retainCount(handle))
        assertEquals(emptyList<Any>(), VideoTrack(handle).sinks)
    }

    /** An activity on screen, showing the view [make] makes for it. */
    private fun <V : View> shown(make: (Activity) -> V): Pair<ActivityController<Activity>, V> {
        // setup() takes the activity through create, start and resume, so it is on screen before
        // the view is added.
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        // idle() lets the new content view attach and lay out before the test reads it.
        return activity to make(activity.get()).also { activity.get().setContentView(it); idle() }
    }

    /**
     * Collects decoded-frame details and periodic stats in arrival order, for comparison with
     * expected lists.
     */
    private class Stats : VideoTrackStatsListener() {
        val frames = mutableListOf<VideoFrameDetails>()
        val periodic = mutableListOf<VideoTrackPeriodicStats>()
        override fun onVideoTrackFrameDecoded(details: VideoFrameDetails) { frames += details }
        override fun onVideoTrackPeriodicStats(stats: VideoTrackPeriodicStats) { periodic += stats }
    }

    /**
     * The listener and the list it records into are the same object.
     */
    private class Sizes : VideoTrackCapturerToSurface.Listener, ArrayList<Pair<Int, Int>>() {
        override fun onResolutionChanged(width: Int, height: Int) { add(width to height) }
    }

    @Test
    fun videoViewRendersTheTrack() {
        val stats = Stats()
        val (activity, view) = shown { activity ->
            VideoView(activity).apply {
                addVideoTrackStatsListener(stats)
                videoScaleMode = VideoView.VideoScaleMode.FIT
                mirror = true
                track = camera
            }
        }

        val renderer = view.videoRenderer!!
        // FIT maps to SCALE_ASPECT_FIT, and mirror passes through unchanged.
        assertEquals(ScalingType.SCALE_ASPECT_FIT, renderer.scalingType)
        assertTrue(renderer.mirror)
        send(640, 480, rotation = 90)
        assertEquals(1, renderer.frameCount)
        // A 640x480 frame with rotation 90 is reported as 480 wide and 640 high; the timestamp
        // matches because the Robolectric clock stands still between send and this line.
        assertEquals(listOf(VideoFrameDetails(480, 640, SystemClock.elapsedRealtimeNanos())), stats.frames)
        activity.destroy()
        // Destroying the activity releases the renderer and its hold on the track.
        assertTrue(renderer.isReleased)
        assertReleased()
    }

    @Test
    fun videoTextureViewRendersTheTrack() {
        // The view is shown before a track is set, the reverse of the VideoView test.
        val view = shown { VideoTextureView(it) }.second
        val sizes = Sizes().also { view.listener.set(it) }
        view.track = camera
        val texture = SurfaceTexture(0)
        // The surface texture is handed over by calling the callback directly, sized like the
        // view.
        view.onSurfaceTextureAvailable(texture, view.width, view.height)

        send(640, 480)
        // The first frame reports its size once to the listener.
        assertEquals(listOf(640 to 480), sizes)
        assertEquals(VideoSize(640, 480), view.videoSize)
        // The stretched texture is scaled back to 4:3, fitted into the view and centred.
        val (w, h) = view.width.toFloat() to view.height.toFloat()
        // For example, in a 1000x500 view the scale is min(1.5625, 1.0417) = 1.0417, so the x
        // factor is 666.7/1000 and the y factor is 1: the 4:3 picture fills the height and is
        // centred across.
        val scale = minOf(w / 640, h / 480)
        assertEquals(Matrix().apply { setScale(640 * scale / w, 480 * scale / h, w / 2, h / 2) }, view.getTransform(null))
        // Destroying the texture alone is enough to release the track.
        view.onSurfaceTextureDestroyed(texture)
        assertReleased()
    }

    @Test
    fun bitmapCaptureGivesTheFrameOnTheGivenHandler() {
        // A separate thread, so the test can check that the callback runs on this handler's looper
        // and not on the caller's thread.
        val thread = HandlerThread("app").apply { start() }
        val capturer = VideoTrackCapturerToBitmap(app, Handler(thread.looper))
        capturer.track = camera
        val images = LinkedBlockingQueue<Pair<Bitmap, Thread>>()
        fun capture(rotation: Int): Bitmap {
            // The capture is requested before sending, so the next frame answers it.
            capturer.captureFrame { images += it to Thread.currentThread() }
            send(64, 48, rotation, fill = 0x80.toByte())
            // poll waits up to five seconds because the bitmap arrives on the other thread.
            val (image, on) = images.poll(5, TimeUnit.SECONDS) ?: throw AssertionError("no image")
            assertSame(thread, on)
            return image
        }

        val image = capture(0)
        assertEquals(64 to 48, image.width to image.height)
        // All three planes at 0x80 give neutral chroma, so the corner pixel comes out grey 128.
        assertEquals(Color.rgb(128, 128, 128), image.getPixel(63, 47))
        // Rotation 90 swaps width and height in the bitmap.
        assertEquals(48 to 64, capture(90).let { it.width to it.height })
        capturer.release()
        assertReleased()
        thread.quit()
    }

    @Test
    fun surfaceCaptureReportsResolutionChanges() {
        val sizes = Sizes()
        val capturer = VideoTrackCapturerToSurface(app, Surface(SurfaceTexture(0)), sizes)
        capturer.track = camera
        send(640, 480)
        send(640, 480)
        send(640, 480, rotation = 270)
        // The two equal frames report once, and the rotated frame reports the swapped size, 480 by
        // 640.
        assertEquals(listOf(640 to 480, 480 to 640), sizes)
        capturer.release()
        assertReleased()
        // After release, frames reach no listener, so the count stays at two.
        send(320, 240)
        assertEquals(2, sizes.size)
    }

    @Test
    fun videoViewKeepsTrackAndSettingsAcrossAttachments() {
        val (activity, view) = shown { VideoView(it) }
        val first = view.videoRenderer!!
        view.track = camera
        view.videoScaleMode = VideoView.VideoScaleMode.FIT
        view.mirror = true
        idle()
        // Settings set while attached show on the renderer once the looper has been idled.
        assertEquals(ScalingType.SCALE_ASPECT_FIT to true, first.scalingType to first.mirror)
        val stats = Stats().also { view.addVideoTrackStatsListener(it) }

        val parent = view.parent as ViewGroup
        parent.removeView(view)
        // Detaching releases the renderer and the track, while the view keeps its track and
        // settings for the next attach.
        assertTrue(first.isReleased)
        assertReleased()
        // A scale mode set while detached is applied to the next renderer.
        view.videoScaleMode = VideoView.VideoScaleMode.FILL
        idle()
        parent.addView(view)
        val second = view.videoRenderer!!
        // The new renderer gets FILL, set while detached, and the mirror set before detaching.
        assertEquals(ScalingType.SCALE_ASPECT_FILL to true, second.scalingType to second.mirror)
        send(320, 240)
        // The stats listener added before detaching still counts frames from the second renderer.
        assertEquals(1L to 1, second.frameCount to stats.frames.size)
        // Clearing the track releases it while the view is still attached.
        view.track = null
        assertReleased()
        activity.destroy()
    }

    @Test
    fun periodicStatsComeOnceMoreThanFiveSecondsHavePassed() {
        val (activity, view) = shown { VideoView(it).apply { track = camera } }
        val stats = Stats().also { view.addVideoTrackStatsListener(it) }
        fun sendAfter(ms: Long) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
            send(320, 240)
        }

        sendAfter(0)
        sendAfter(2000)
        sendAfter(3000)
        // Frames came at 0, 2000 and 5000 ms: five seconds have passed but not more, so nothing is
        // reported yet.
        assertEquals(emptyList<Any>(), stats.periodic)
        // The frame that closes the period counts toward the next one.
        sendAfter(500)
        sendAfter(5500)
        // At 5500 ms the period is 5.5 s with three earlier frames, giving 3/5.5; that frame opens
        // the next period, which the frame 5.5 s later closes with one frame, giving 1/5.5.
        assertEquals(listOf(3 / 5.5, 1 / 5.5).map { VideoTrackPeriodicStats(it.toFloat(), 320, 240) }, stats.periodic)
        activity.destroy()
    }
}
