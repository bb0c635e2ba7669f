/*
 * Checks custom audio tracks end to end: adding one from a source, sending frames the engine
 * records, the checks made on each frame, and replacing or removing a track. Each test uses one
 * client, joined when the test object is built and released after the test. The last frames a
 * native source received are read through Engine.lastFrames, using the source handle of the track
 * found under the test's name. The Source double counts detaches and can run a hook at detach
 * time, which lets a test see what had already been disposed at that moment.
 */
package co.torvavel

import co.torvavel.model.MediaState
import co.torvavel.model.customtrack.AudioFrameFormat
import co.torvavel.model.customtrack.CustomAudioFrameConsumer
import co.torvavel.model.customtrack.CustomAudioSource
import co.torvavel.model.customtrack.CustomTrackName
import co.torvavel.webrtc.AudioTrack
import engine.Engine
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 15: custom audio tracks fed by a CustomAudioSource. */
@RunWith(RobolectricTestRunner::class)
class CustomAudioTrackTest {
    /** Keeps the consumer it is given, as an app's source would. */
    private class Source : CustomAudioSource() {
        var consumer: CustomAudioFrameConsumer? = null
        /**
         * Counts detach calls so tests can check that a source is detached exactly once.
         */
        var detached = 0
        override fun attachFrameConsumer(consumer: CustomAudioFrameConsumer) { this.consumer = consumer }
        /**
         * Hook run on every detach; it does nothing unless a test sets it.
         */
        var onDetach = {}
        override fun detachFrameConsumer() { detached++; onDetach() }
    }

    private val name = CustomTrackName("music")
    private val stereo = AudioFrameFormat(16, 48000, 2)
    private val client = joinedClient("https://calls.example/audio").first

    @After fun release() = client.release()

    /** The local participant's track for [name], as the engine sees it. */
    private fun audioTrack(): AudioTrack? =
        client.participants().local.media!!.customAudio[name]?.track?.let { AudioTrack(Engine.tracks.getValue(it.id)) }

    @Test
    fun addedTrackShowsAndCarriesFrames() {
        val source = Source()
        assertFalse(requestResult { client.addCustomAudioTrack(name, source, it) }.isError)
        assertEquals(MediaState.playable, client.participants().local.media!!.customAudio[name]!!.state)

        val track = audioTrack()!!
        // Start 2 with length 4 takes samples 3 to 6 of the six given, which is two stereo frames
        // of two samples each.
        source.consumer!!.sendFrame(stereo, shortArrayOf(1, 2, 3, 4, 5, 6), 2, 4)
        assertArrayEquals(shortArrayOf(3, 4, 5, 6), Engine.lastFrames(track.source.handle))

        // Releasing the client releases the track it still holds.
        client.release()
        // Releasing the client detaches the source once and disposes its native source.
        assertEquals(1, source.detached)
        assertTrue(track.source.isDisposed)
    }

    @Test
    fun framesAreCheckedBeforeTheyReachTheEngine() {
        val source = Source()
        requestResult { client.addCustomAudioTrack(name, source, it) }
        val consumer = source.consumer!!
        val handle = audioTrack()!!.source.handle
        fun refused(format: AudioFrameFormat, frame: ShortArray, start: Int, length: Int) =
            assertThrows(Exception::class.java) { consumer.sendFrame(format, frame, start, length) }.message

        // Each bad frame throws with its own message. The empty record checked afterwards shows
        // that none of them reached the engine.
        assertEquals("Currently only 16 bit samples are supported", refused(AudioFrameFormat(8, 48000, 1), ShortArray(4), 0, 4))
        assertEquals("Currently only 1 or 2 channels are supported", refused(AudioFrameFormat(16, 48000, 3), ShortArray(6), 0, 6))
        assertEquals("Sample rate is <= 0", refused(AudioFrameFormat(16, 0, 1), ShortArray(4), 0, 4))
        // Three samples are not a whole number of two-sample stereo frames.
        assertTrue(refused(stereo, ShortArray(4), 0, 3)!!.startsWith("Non-integer number of frames"))
        assertEquals("Audio data array start out of bounds", refused(stereo, ShortArray(4), -2, 2))
        // An empty array fails on its start even with length zero, because index 0 is already past
        // its end.
        assertEquals("Audio data array start out of bounds", refused(stereo, ShortArray(0), 0, 0))
        // Start 2 plus length 4 reaches index 6, past the four samples.
        assertEquals("Audio data array end out of bounds", refused(stereo, ShortArray(4), 2, 4))
        assertArrayEquals(ShortArray(0), Engine.lastFrames(handle))

        // A mono frame at another sample rate is accepted, since three samples make three whole
        // frames.
        consumer.sendFrame(AudioFrameFormat(16, 8000, 1), shortArrayOf(7, 8, 9), 0, 3)
        assertArrayEquals(shortArrayOf(7, 8, 9), Engine.lastFrames(handle))
        // Once the track is removed, frames (even bad ones) are dropped without a word.
        requestResult { client.removeCustomAudioTrack(name, it) }
        consumer.sendFrame(AudioFrameFormat(8, 0, 3), shortArrayOf(1))
        assertArrayEquals(shortArrayOf(7, 8, 9), Engine.lastFrames(handle))
    }

    @Test
    fun updateReplacesTheTrackAndReleasesTheOldOne() {
        val first = Source()
        requestResult { client.addCustomAudioTrack(name, first, it) }
        val firstTrack = audioTrack()!!
        // Set by the detach hook to whether the first native source was already disposed; stays
        // null if detach never runs.
        var disposedAtDetach: Boolean? = null
        first.onDetach = { disposedAtDetach = firstTrack.source.isDisposed }

        val second = Source()
        assertFalse(requestResult { client.updateCustomAudioTrack(name, second, it) }.isError)
        val secondTrack = audioTrack()!!
        // An update makes a new track with its own id rather than putting the new source into the
        // old track.
        assertNotEquals(firstTrack.id(), secondTrack.id())
        // The old source is detached first, then its native source is disposed.
        assertEquals(false, disposedAtDetach)
        assertTrue(firstTrack.source.isDisposed)
        // The two-argument overload sends the whole array: one stereo frame of two samples.
        second.consumer!!.sendFrame(stereo, shortArrayOf(1, 2))
        assertArrayEquals(shortArrayOf(1, 2), Engine.lastFrames(secondTrack.source.handle))

        val refused = Source()
        // Updating a name with no track fails. The source passed in is still detached once, and
        // the live track's source is left alone.
        assertTrue(requestResult { client.updateCustomAudioTrack(CustomTrackName("nothing"), refused, it) }.isError)
        assertEquals(1, refused.detached)
        assertEquals(0, second.detached)
        // Removing an unknown name fails as well.
        assertTrue(requestResult { client.removeCustomAudioTrack(CustomTrackName("nothing"), it) }.isError)

        // Removal detaches the second source, disposes its native source and drops the name from
        // the local media.
        assertFalse(requestResult { client.removeCustomAudioTrack(name, it) }.isError)
        assertEquals(1, second.detached)
        assertTrue(secondTrack.source.isDisposed)
        assertNull(client.participants().local.media!!.customAudio[name])
    }
}
