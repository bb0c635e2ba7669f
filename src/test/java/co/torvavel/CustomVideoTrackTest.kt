/*
 * Checks custom video tracks fed by a CustomVideoSourceSurface. Frames drawn on the surface reach
 * the track at the surface's size. An update swaps in a new track and releases the old source, and
 * removal releases the current one. A sink on the engine's track collects frame sizes in a
 * blocking queue, because frames arrive on another thread; next() waits for one. The last test
 * drives the beta sample track, whose drawing thread must end without an uncaught exception when
 * the track is removed.
 */
package co.torvavel

import co.torvavel.model.MediaState
import co.torvavel.model.customtrack.CustomTrackName
import co.torvavel.model.customtrack.CustomVideoSourceSurface
import co.torvavel.webrtc.VideoFrame
import co.torvavel.webrtc.VideoSink
import co.torvavel.webrtc.VideoTrack
import engine.Engine
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 16: custom video tracks fed through a CustomVideoSourceSurface. */
@RunWith(RobolectricTestRunner::class)
class CustomVideoTrackTest {
    /** Frame sizes a sink received, on the thread that delivers them. */
    private class Sizes : VideoSink {
        val sizes = LinkedBlockingQueue<Pair<Int, Int>>()
        override fun onFrame(frame: VideoFrame) { sizes += frame.buffer.width to frame.buffer.height }
        /**
         * Waits up to five seconds and then fails with an AssertionError instead of hanging.
         */
        fun next() = sizes.poll(5, TimeUnit.SECONDS) ?: throw AssertionError("no frame arrived")
    }

    private val name = CustomTrackName("slides")
    private val client = joinedClient("https://calls.example/video").first

    @After fun release() = client.release()

    private fun videoTrack(): VideoTrack? =
        client.participants().local.media!!.customVideo[name]?.track?.let { VideoTrack(Engine.tracks.getValue(it.id)) }

    /**
     * Locking and posting an untouched canvas is enough to push one frame at the surface's current
     * size.
     */
    private fun draw(source: CustomVideoSourceSurface) {
        val surface = source.getSurface()
        surface.unlockCanvasAndPost(surface.lockCanvas(null))
    }

    @Test
    fun framesDrawnOnTheSurfaceReachTheTrack() {
        val source = CustomVideoSourceSurface(320, 240)
        assertFalse(requestResult { client.addCustomVideoTrack(name, source, it) }.isError)
        assertEquals(MediaState.playable, client.participants().local.media!!.customVideo[name]!!.state)

        val sink = Sizes().also { videoTrack()!!.addSink(it) }
        draw(source)
        assertEquals(320 to 240, sink.next())
        // Resizing a source that is already added changes the size of the frames that follow.
        source.setSize(160, 120)
        draw(source)
        assertEquals(160 to 120, sink.next())
    }

    @Test
    fun updateAndRemoveReleaseTheOldSource() {
        val first = CustomVideoSourceSurface(320, 240)
        // Asking for the surface before the source is added throws.
        assertEquals("Video source must be registered using addCustomVideoTrack()", surfaceError(first))
        requestResult { client.addCustomVideoTrack(name, first, it) }
        val firstTrack = videoTrack()!!

        // A size set before registration is the one the texture gets.
        val second = CustomVideoSourceSurface(320, 240).apply { setSize(64, 48) }
        assertFalse(requestResult { client.updateCustomVideoTrack(name, second, it) }.isError)
        // After the update, the old source refuses its surface as released.
        assertEquals("This track has already been released", surfaceError(first))
        val secondTrack = videoTrack()!!
        assertNotEquals(firstTrack.id(), secondTrack.id())
        val sink = Sizes().also { secondTrack.addSink(it) }
        draw(second)
        assertEquals(64 to 48, sink.next())

        val refused = CustomVideoSourceSurface(320, 240)
        assertTrue(requestResult { client.updateCustomVideoTrack(CustomTrackName("nothing"), refused, it) }.isError)
        // A failed update still releases the source it was given.
        assertEquals("This track has already been released", surfaceError(refused))
        // The live source still hands out its surface; this call would throw if it had been
        // released.
        second.getSurface()

        assertFalse(requestResult { client.removeCustomVideoTrack(name, it) }.isError)
        assertEquals("This track has already been released", surfaceError(second))
        assertNull(client.participants().local.media!!.customVideo[name])
    }

    private fun surfaceError(source: CustomVideoSourceSurface) =
        assertThrows(RuntimeException::class.java) { source.getSurface() }.message

    @Test
    fun betaSampleTrackDrawsAndPublishes() {
        client.beta.addSampleCustomVideoTrack(name)
        idle()
        // The sample track is published as well as added.
        assertEquals(true, client.publishing().customVideo[name]?.isPublishing)
        val sink = Sizes().also { videoTrack()!!.addSink(it) }
        // The sample draws its frames at 640 by 480.
        repeat(4) { assertEquals(640 to 480, sink.next()) }

        // The loop stops only once the surface is released; release it while the loop sleeps
        // after a fresh frame (it sleeps longer after each frame, as the shadowed clock stands still).
        sink.sizes.clear()
        // The queue is cleared and one fresh frame awaited, so the drawing loop has just drawn and
        // is heading into its sleep.
        sink.next()
        // The drawing thread is found by its name, which is built from the track name.
        val renderer = Thread.getAllStackTraces().keys.single { it.name == "Track ${name.name}" }
        var crash: Throwable? = null
        // Any uncaught exception on that thread is stored here so the test can assert that none
        // happened.
        renderer.setUncaughtExceptionHandler { _, e -> crash = e }
        // Polls every millisecond until the thread is sleeping or has ended, so removal lands
        // while the loop sleeps.
        while (renderer.isAlive && renderer.state != Thread.State.TIMED_WAITING) Thread.sleep(1)
        assertFalse(requestResult { client.removeCustomVideoTrack(name, it) }.isError)
        // Gives the thread up to five seconds to end after removal.
        renderer.join(5000)
        assertFalse(renderer.isAlive)
        assertNull(crash)
    }
}
