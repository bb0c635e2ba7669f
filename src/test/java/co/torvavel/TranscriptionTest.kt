/*
 * Tests transcription on a joined client against the in-process engine in three ways: a full cycle
 * of starting, hearing a message and stopping; a failure raised from the server side that ends
 * transcription by error; and the JSON encoding of StartTranscriptionProperties. Events are
 * gathered in heard and checked by name, each with its list of arguments.
 */
package co.torvavel

import co.torvavel.model.DailyJsonElement
import co.torvavel.model.transcription.StartTranscriptionProperties
import co.torvavel.model.transcription.TranscriptionEndpointingSetting
import co.torvavel.model.transcription.TranscriptionMessageData
import co.torvavel.model.transcription.TranscriptionStatus
import engine.Engine
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 13: transcription. */
@RunWith(RobolectricTestRunner::class)
class TranscriptionTest {
    /**
     * The engine keys rooms by this join URL, and the single path segment "transcribed" serves as
     * the room name.
     */
    private val url = "https://calls.example/transcribed"

    @Test
    fun startHearMessagesAndStop() {
        val (client, heard) = joinedClient(url)
        val id = client.participants().local.id
        val properties = StartTranscriptionProperties.Builder().withLanguage("fr").withModel("nova-2").build()
        assertFalse(requestResult { client.startTranscription(properties, it) }.isError)
        // There is exactly one started event with one argument. Its transcriptId is a random UUID,
        // so the expected value copies it, and tier stays null because the builder never set it.
        val status = heard.of("transcriptionStarted").single().single() as TranscriptionStatus
        assertEquals(TranscriptionStatus(status.transcriptId, "fr", null, "nova-2", id), status)

        // The engine accepts this only while transcription runs and the id belongs to a room
        // member, which is why it follows the start.
        Engine.sendTranscriptionMessage(url, id.uuid.toString(), "bonjour", """{"confidence":0.9}""")
        idle()
        val message = heard.of("transcriptionMessage").single().single() as TranscriptionMessageData
        assertEquals(listOf(id, "bonjour"), listOf(message.participantId, message.text))
        // The raw JSON string comes back as a map of DailyJsonElement values.
        assertEquals(mapOf("confidence" to DailyJsonElement.Number(0.9)), message.rawResponse)

        // A second start fails while the first is still running.
        assertEquals("transcription already started", requestResult { client.startTranscription(properties, it) }.error?.msg)
        assertFalse(requestResult { client.stopTranscription(it) }.isError)
        // The arguments are updatedBy (the local id) and stoppedByError (false).
        assertEquals(listOf(listOf(id, false)), heard.of("transcriptionStopped"))
        assertEquals("transcription not started", requestResult { client.stopTranscription(it) }.error?.msg)
        client.release()
    }

    /** The transcription service failing: an error, then a stop by no one, by error. */
    @Test
    fun serviceFailureStopsByError() {
        val (client, heard) = joinedClient(url)
        assertFalse(requestResult { client.startTranscription(StartTranscriptionProperties.Builder().build(), it) }.isError)
        Engine.failTranscription(url, "transcriber unavailable")
        idle()
        // Only the last two events are checked, and their order shows that the error comes before
        // the stop.
        assertEquals(listOf("transcriptionError", "transcriptionStopped"), heard.events.map { it.first }.takeLast(2))
        assertEquals(listOf(listOf("transcriber unavailable")), heard.of("transcriptionError"))
        // updatedBy is null because no participant stopped it.
        assertEquals(listOf(listOf(null, true)), heard.of("transcriptionStopped"))
        // The failure cleared the room's transcription, so a new start succeeds.
        assertFalse(requestResult { client.startTranscription(StartTranscriptionProperties.Builder().build(), it) }.isError)
        client.release()
    }

    /** The JSON the client sends for the properties: wire names, bare endpointing values, extras in order, unset ones left out. */
    @Test
    fun propertiesJson() {
        fun encode(properties: StartTranscriptionProperties) = Json.encodeToString(properties)
        assertEquals("{}", encode(StartTranscriptionProperties.Builder().build()))
        val full = StartTranscriptionProperties.Builder().withLanguage("en").withTier("enhanced").withModel("m")
            .withProfanityFilter(true).withRedact(listOf("pci")).withPunctuate(false)
            .withEndpointing(TranscriptionEndpointingSetting.EnabledWithCustomSilencePeriodMs(500))
            .withIncludeRawResponse(true)
            .addExtra("b", DailyJsonElement.String("x")).addExtra("a", DailyJsonElement.Null).addExtra("b", DailyJsonElement.Boolean(true))
            .build()
        // "b" was added twice: the later value wins, but "b" stays ahead of "a". Endpointing
        // encodes as a bare number, and only some keys use snake_case.
        assertEquals(
            """{"language":"en","tier":"enhanced","model":"m","profanity_filter":true,"redact":["pci"],"punctuate":false,""" +
                """"endpointing":500,"includeRawResponse":true,"extra":{"b":true,"a":null}}""",
            encode(full),
        )
        assertEquals("""{"endpointing":false}""",
            encode(StartTranscriptionProperties(endpointing = TranscriptionEndpointingSetting.Enabled(false))))
    }
}
