/*
 * Drives recording start, update and stop on one joined client, and checks the listener events and
 * the error messages for each step. stranger builds an update whose layout names a random
 * participant who is not in the call. The tests use it to make an update fail, which raises a
 * recordingError event naming the stream. Failed starts, stops and updates on unknown ids come
 * back as request results with fixed messages.
 */
package co.torvavel

import co.torvavel.model.ParticipantId
import co.torvavel.model.recording.RecordingStatus
import co.torvavel.model.streaming.StreamId
import co.torvavel.model.streaming.StreamingLayout
import co.torvavel.model.streaming.StreamingSettings
import co.torvavel.model.streaming.StreamingStartMode
import co.torvavel.model.streaming.StreamingUpdateSettings
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 12: recording. */
@RunWith(RobolectricTestRunner::class)
class RecordingTest {
    private val url = "https://calls.example/recorded"
    /**
     * A new random id on each call, so the layout names a participant absent from the room.
     */
    private fun stranger() = StreamingUpdateSettings(StreamingLayout.SingleParticipant(ParticipantId(UUID.randomUUID())))

    @Test
    fun startUpdateAndStopARecording() {
        val (client, heard) = joinedClient(url)
        val settings = StreamingSettings.Builder().withLayout(StreamingLayout.AudioOnly).build()
        val id = dataResult<StreamId> { client.startRecording(settings, listener = it) }.success!!
        // single().single() means one recordingStarted callback, carrying one argument.
        val status = heard.of("recordingStarted").single().single() as RecordingStatus
        // The expected status reuses the status's own recordingId, so only the local participant,
        // the layout and the stream id returned by start are really compared.
        assertEquals(RecordingStatus(status.recordingId, client.participants().local.id, StreamingLayout.AudioOnly, id), status)

        val update = StreamingUpdateSettings.Builder().withLayout(StreamingLayout.Default(maxCamStreams = 2)).build()
        assertFalse(requestResult { client.updateRecording(update, listener = it) }.isError)
        // A failed update both answers the request with an error and emits recordingError with the
        // stream id and the same message.
        val bad = requestResult { client.updateRecording(stranger(), listener = it) }
        assertEquals(listOf(listOf(id, bad.error!!.msg)), heard.of("recordingError"))

        // A second start without forceNew is refused while one is running.
        assertEquals("recording already started", dataResult<StreamId> { client.startRecording(listener = it) }.error!!.msg)
        val unknown = StreamId(UUID.randomUUID())
        assertEquals("unknown recording: ${unknown.id}", requestResult { client.stopRecording(unknown, it) }.error!!.msg)

        assertFalse(requestResult { client.stopRecording(listener = it) }.isError)
        assertEquals(listOf(listOf(id)), heard.of("recordingStopped"))
        // Once the only recording is stopped, a stop without a stream id finds nothing to stop.
        assertEquals("no recording running", requestResult { client.stopRecording(listener = it) }.error!!.msg)
        client.release()
    }

    /** The start mode becomes forceNew; a given stream id is sent as the instance id and update and stop act on the one named. */
    @Test
    fun startModeAndStreamIds() {
        val (client, heard) = joinedClient(url)
        val first = StreamId(UUID.randomUUID())
        // When a streamId is passed, start returns that same id.
        assertEquals(first, dataResult<StreamId> { client.startRecording(streamId = first, listener = it) }.success)
        val refused = dataResult<StreamId> { client.startRecording(forceNew = StreamingStartMode.onlyIfNotAlreadyStreaming, listener = it) }
        assertEquals("recording already started", refused.error!!.msg)
        // forceNew starts a second recording alongside the first, with a new id.
        val second = dataResult<StreamId> { client.startRecording(forceNew = StreamingStartMode.forceNew, listener = it) }.success!!
        assertNotEquals(first, second)

        // No listener is passed here, so idle() is needed before Heard is read; the error event
        // names first, the id that was given.
        client.updateRecording(stranger(), first)
        idle()
        assertEquals(first, heard.of("recordingError").single()[0])
        val unknown = StreamId(UUID.randomUUID())
        // An update naming an unknown stream id is refused, with the id in the message.
        assertEquals("unknown recording: ${unknown.id}", requestResult { client.updateRecording(StreamingUpdateSettings(), unknown, it) }.error?.msg)

        // Only first is stopped by id and reported in recordingStopped; second is not stopped in
        // this test.
        client.stopRecording(first)
        idle()
        assertEquals(listOf(listOf(first)), heard.of("recordingStopped"))
        client.release()
    }
}
