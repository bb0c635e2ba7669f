/*
 * Exercises live streaming among clients joined to one room: starting a stream, adding and
 * removing endpoints, changing its layout and stopping it. Failures come back through the request
 * listener, and warnings or errors are also raised as liveStream events. A second test covers
 * caller-chosen stream ids and start modes. A third drives the same operations, plus recording,
 * transcription and audio-level observers, through CallClientCoroutineWrapper, whose suspending
 * calls return results or throw OperationFailedException.
 */
package co.torvavel

import android.os.Looper
import co.torvavel.exception.OperationFailedException
import co.torvavel.model.ParticipantId
import co.torvavel.model.livestream.LiveStreamEndpoints
import co.torvavel.model.livestream.LiveStreamStatus
import co.torvavel.model.streaming.StreamId
import co.torvavel.model.streaming.StreamingLayout
import co.torvavel.model.streaming.StreamingSettings
import co.torvavel.model.streaming.StreamingStartMode
import co.torvavel.model.streaming.StreamingUpdateSettings
import co.torvavel.model.transcription.StartTranscriptionProperties
import java.time.Duration
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 11: live streaming; and jobs 11 to 14 through the coroutine wrapper. */
@RunWith(RobolectricTestRunner::class)
class LiveStreamTest {
    private val url = "https://calls.example/live"
    private val rtmp = LiveStreamEndpoints.RTMPUrls(listOf("rtmp://ingest.example/a"))
    private fun pre(vararg names: String) = LiveStreamEndpoints.Preconfigured(names.toList())
    /**
     * A layout naming a freshly random participant id that is in no call, used to make layout
     * updates fail.
     */
    private fun stranger() = StreamingLayout.SingleParticipant(ParticipantId(UUID.randomUUID()))

    @Test
    fun startChangeAndStopALiveStream() {
        val (alice, heard) = joinedClient(url)
        val (bob, bobHeard) = joinedClient(url)
        val aliceId = alice.participants().local.id
        val bobId = bob.participants().local.id

        val settings = StreamingSettings.Builder().withLayout(StreamingLayout.SingleParticipant(bobId)).build()
        val started = dataResult<StreamId> { alice.startLiveStream(rtmp, settings, listener = it) }
        val id = started.success!!
        // The started event carries the starter's id, the requested layout and the new stream id,
        // and both clients receive the same single status.
        val status = LiveStreamStatus(aliceId, StreamingLayout.SingleParticipant(bobId), id)
        assertEquals(listOf(listOf(status)), heard.of("liveStreamStarted"))
        assertEquals(listOf(listOf(status)), bobHeard.of("liveStreamStarted"))

        // An endpoint added twice is warned about; one removed twice is an error the second time.
        assertFalse(requestResult { alice.addLiveStreamingEndpoints(pre("b"), listener = it) }.isError)
        // Neither duplicate returns an error to the listener: the duplicate add and the second
        // remove are reported only as events tagged with the stream id and the endpoint name.
        assertFalse(requestResult { alice.addLiveStreamingEndpoints(pre("b"), listener = it) }.isError)
        assertEquals(listOf(listOf(id, "endpoint already added: b")), heard.of("liveStreamWarning"))
        assertFalse(requestResult { alice.removeLiveStreamingEndpoints(pre("b"), listener = it) }.isError)
        assertFalse(requestResult { alice.removeLiveStreamingEndpoints(pre("b"), listener = it) }.isError)
        assertEquals(listOf(listOf(id, "endpoint not found: b")), heard.of("liveStreamError"))

        val update = StreamingUpdateSettings.Builder().withLayout(StreamingLayout.ActiveParticipant).build()
        assertFalse(requestResult { alice.updateLiveStream(update, listener = it) }.isError)
        // A layout naming an unknown participant fails the request, and the same message appears
        // as the second argument of the latest liveStreamError event.
        val bad = requestResult { alice.updateLiveStream(StreamingUpdateSettings(stranger()), listener = it) }
        assertEquals(bad.error!!.msg, heard.of("liveStreamError").last()[1])

        // Started without an explicit start mode, a second stream in the same room is refused,
        // even for a different client.
        val again = dataResult<StreamId> { bob.startLiveStream(rtmp, listener = it) }
        assertEquals("live stream already started", again.error!!.msg)
        val unknown = StreamId(UUID.randomUUID())
        assertEquals("unknown live stream: ${unknown.id}", requestResult { alice.stopLiveStream(unknown, it) }.error!!.msg)

        // bob can stop the stream alice started; afterwards a stop without an id fails with no
        // live stream running.
        assertFalse(requestResult { bob.stopLiveStream(listener = it) }.isError)
        assertEquals(listOf(listOf(id)), heard.of("liveStreamStopped"))
        assertEquals("no live stream running", requestResult { alice.stopLiveStream(listener = it) }.error!!.msg)
        alice.release()
        bob.release()
    }

    /** The start mode becomes forceNew; a given stream id is sent and each call acts on the stream it names. */
    @Test
    fun startModeAndStreamIds() {
        val (client, heard) = joinedClient(url)
        val first = StreamId(UUID.randomUUID())
        assertEquals(first, dataResult<StreamId> { client.startLiveStream(rtmp, streamId = first, listener = it) }.success)
        // onlyIfNotAlreadyStreaming is refused while first runs, whereas forceNew starts a second
        // stream with a new id.
        val refused = dataResult<StreamId> { client.startLiveStream(rtmp, forceNew = StreamingStartMode.onlyIfNotAlreadyStreaming, listener = it) }
        assertEquals("live stream already started", refused.error!!.msg)
        val second = dataResult<StreamId> { client.startLiveStream(rtmp, forceNew = StreamingStartMode.forceNew, listener = it) }.success!!
        assertNotEquals(first, second)

        // Each call acts on the first stream it names, although the second is the latest.
        client.addLiveStreamingEndpoints(pre("x"), first)
        client.addLiveStreamingEndpoints(pre("x"), first)
        client.removeLiveStreamingEndpoints(pre("y"), first)
        client.updateLiveStream(StreamingUpdateSettings(stranger()), first)
        idle()
        assertEquals(listOf(first), heard.of("liveStreamWarning").map { it[0] })
        assertEquals(listOf(first, first), heard.of("liveStreamError").map { it[0] })

        client.stopLiveStream(first)
        idle()
        assertEquals(listOf(listOf(first)), heard.of("liveStreamStopped"))
        client.release()
    }

    /**
     * Runs [block] on the main thread as an app's main-thread coroutine would: it starts at once and
     * resumes inside the looper callbacks that answer its requests, so the looper is idled until it ends.
     */
    @Test
    fun streamRecordTranscribeAndObserveThroughTheCoroutineWrapper() {
        val wrapper = CallClientCoroutineWrapper(CallClient(app))
        val heard = Heard().also { wrapper.addListener(it) }
        suspended { wrapper.join(url) }

        val stream = suspended { wrapper.startLiveStream(rtmp) }
        // A failed request surfaces as OperationFailedException whose message joins the method
        // name and the error message, here startLiveStream failed: live stream already started.
        val refused = assertThrows(OperationFailedException::class.java) { suspended { wrapper.startLiveStream(rtmp) } }
        assertEquals("startLiveStream failed: live stream already started", refused.message)
        // Calls in one block run in order, each waiting for its answer, so the endpoint is added
        // before it is removed and the stream is stopped last.
        suspended {
            wrapper.addLiveStreamingEndpoints(pre("b"), stream)
            wrapper.removeLiveStreamingEndpoints(pre("b"), stream)
            wrapper.updateLiveStream(StreamingUpdateSettings(StreamingLayout.AudioOnly), stream)
            wrapper.stopLiveStream(stream)
        }
        assertEquals(listOf(stream), heard.of("liveStreamStarted").map { (it.single() as LiveStreamStatus).streamId })
        assertEquals(listOf(listOf(stream)), heard.of("liveStreamStopped"))

        val recording = suspended { wrapper.startRecording() }
        suspended {
            wrapper.updateRecording(StreamingUpdateSettings(StreamingLayout.AudioOnly), recording)
            wrapper.stopRecording(recording)
            wrapper.startTranscription(StartTranscriptionProperties(language = "de"))
            wrapper.stopTranscription()
        }
        assertEquals(listOf(listOf(recording)), heard.of("recordingStopped"))
        assertEquals(listOf("transcriptionStarted", "transcriptionStopped"),
            heard.events.map { it.first }.filter { it.startsWith("transcription") })

        // Both observers run with a 100 ms interval; idling 100 ms gives one report each: a local
        // level of 0 and, with nobody else in the room, an empty map.
        suspended { wrapper.startLocalAudioLevelObserver(100); wrapper.startRemoteParticipantsAudioLevelObserver(100) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        suspended { wrapper.stopLocalAudioLevelObserver(); wrapper.stopRemoteParticipantsAudioLevelObserver() }
        // A further 500 ms after stopping adds no reports, so each event list keeps its single
        // entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf(listOf(0f)), heard.of("localAudioLevel"))
        assertEquals(listOf(listOf(emptyMap<ParticipantId, Float>())), heard.of("remoteAudioLevel"))
        assertEquals(0f, wrapper.localAudioLevel())
        wrapper.release()
    }
}
