/*
 * Puts up to three clients in one room and checks what each hears and keeps: joins, name changes,
 * the active speaker, app messages, and leaving or release. App messages may go to all, to one
 * participant or come from the server. Events are read from each client's Heard recorder by name,
 * and getters such as participants(), participantCounts() and activeSpeaker() are checked to agree
 * with them.
 */
package co.torvavel

import co.torvavel.model.Participant
import co.torvavel.model.ParticipantCounts
import co.torvavel.model.ParticipantId
import co.torvavel.model.ParticipantLeftReason
import co.torvavel.model.Recipient
import engine.Engine
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 4: participants joining, changing and leaving, and app messages, among clients in one room. */
@RunWith(RobolectricTestRunner::class)
class ParticipantsTest {
    private val url = "https://calls.example/room-a"

    private val CallClient.id get() = participants().local.id
    /**
     * Takes each event's first argument as a nullable Participant, so an event that carries null,
     * such as the active speaker clearing, yields null.
     */
    private fun Heard.ids(name: String) = of(name).map { (it[0] as Participant?)?.id }

    @Test
    fun participantsAndAppMessagesReachTheOtherClients() {
        val (alice, aliceHears) = joinedClient(url)
        val (bob, bobHears) = joinedClient(url)
        val (carol, carolHears) = joinedClient(url)
        // alice hears only the clients who joined after her, in join order.
        assertEquals(listOf(bob.id, carol.id), aliceHears.ids("joined"))
        assertEquals(setOf(alice.id, bob.id, carol.id), alice.participants().all.keys)
        assertEquals(ParticipantCounts(3, 0), alice.participantCounts())

        requestResult { bob.setUserName("Bob", it) }
        assertEquals(bob.id, aliceHears.ids("updated").last())
        assertEquals("Bob", carol.participants().all.getValue(bob.id).info.userName)
        // The speaker is set from the engine side, so idle() is needed before carol's getter sees
        // bob.
        Engine.setActiveSpeaker(url, bob.id.uuid.toString())
        idle()
        assertEquals(bob.id, carol.activeSpeaker()?.id)

        assertFalse(requestResult { bob.sendAppMessage("""{"to":"all"}""", Recipient.All, it) }.isError)
        assertFalse(requestResult { carol.sendAppMessage("""{"to":"alice"}""", Recipient.Participant(alice.id), it) }.isError)
        // A message to all reaches every client but the sender, and a message to one participant
        // reaches only that one; each arrives with its text and sender id.
        assertEquals(listOf(listOf("""{"to":"all"}""", bob.id), listOf("""{"to":"alice"}""", carol.id)), aliceHears.of("appMessage"))
        assertEquals(listOf(listOf("""{"to":"all"}""", bob.id)), carolHears.of("appMessage"))
        assertTrue(bobHears.of("appMessage").isEmpty())
        // A server message arrives through its own callback with the text alone, and reaches bob
        // as well.
        Engine.sendAppMessageFromApi(url, """{"from":"server"}""")
        idle()
        assertEquals(listOf(listOf("""{"from":"server"}""")), bobHears.of("appMessageFromRestApi"))
        val stranger = ParticipantId(UUID.randomUUID())
        assertEquals("unknown participant: ${stranger.uuid}",
            requestResult { bob.sendAppMessage("{}", Recipient.Participant(stranger), it) }.error?.msg)

        requestResult { carol.leave(it) }
        assertEquals(listOf(listOf(carol.id, ParticipantLeftReason.leftCall)),
            aliceHears.of("left").map { listOf((it[0] as Participant).id, it[1]) })
        assertEquals(setOf(alice.id, bob.id), alice.participants().all.keys)
        assertEquals(ParticipantCounts(2, 0), bob.participantCounts())
        listOf(alice, bob, carol).forEach { it.release() }
    }

    @Test
    fun theSenderDecidesWhichCallbackHearsAMessageAndItsDataArrivesAsJsonText() {
        val (alice, aliceHears) = joinedClient(url)
        val (bob, _) = joinedClient(url)
        requestResult { bob.sendAppMessage("""{ "list" : [1, 2] }""", Recipient.All, it) }
        requestResult { bob.sendAppMessage("\"hi\"", Recipient.Participant(alice.id), it) }
        Engine.sendAppMessageFromApi(url, "null")
        idle()
        // Object text comes back with its spaces removed, while a JSON string and null arrive as
        // written.
        assertEquals(listOf(listOf("""{"list":[1,2]}""", bob.id), listOf("\"hi\"", bob.id)), aliceHears.of("appMessage"))
        assertEquals(listOf(listOf("null")), aliceHears.of("appMessageFromRestApi"))

        requestResult { bob.leave(it) }
        // After leaving, sending fails with not joined.
        assertEquals("not joined", requestResult { bob.sendAppMessage("{}", Recipient.All, it) }.error?.msg)
        listOf(alice, bob).forEach { it.release() }
    }

    @Test
    fun gettersKeepWhatTheEventsSaid() {
        val (alice, aliceHears) = joinedClient(url)
        val (bob, _) = joinedClient(url)
        val (carol, carolHears) = joinedClient(url)
        Engine.setActiveSpeaker(url, bob.id.uuid.toString())
        idle()
        assertEquals(bob.id, alice.activeSpeaker()?.id)

        // The active speaker leaving leaves the room with none.
        bob.release()
        idle()
        assertEquals(listOf(bob.id, null), aliceHears.ids("activeSpeaker"))
        assertNull(alice.activeSpeaker())
        assertEquals(listOf(bob.id), carolHears.ids("left"))
        assertEquals(setOf(alice.id, carol.id), carol.participants().all.keys)
        assertEquals(ParticipantCounts(2, 0), carol.participantCounts())

        requestResult { alice.leave(it) }
        // After leaving, alice's map holds only her local participant, and carol's map drops
        // alice.
        assertEquals(mapOf(alice.id to alice.participants().local), alice.participants().all)
        assertEquals(setOf(carol.id), carol.participants().all.keys)
        listOf(alice, carol).forEach { it.release() }
    }
}
