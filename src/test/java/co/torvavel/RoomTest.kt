package co.torvavel

import android.os.Looper
import co.torvavel.model.CallJoinData
import co.torvavel.model.CallState
import co.torvavel.model.Participant
import co.torvavel.model.ParticipantId
import co.torvavel.model.ParticipantLeftReason
import co.torvavel.model.Recipient
import co.torvavel.model.RequestListenerWithData
import co.torvavel.model.RequestResult
import co.torvavel.model.RequestResultWithData
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Smoke test of the engine stand-in: two clients meet in one room, exchange a message and leave. */
@RunWith(RobolectricTestRunner::class)
class RoomTest {
    private class Recorder : CallClientListener {
        val joined = mutableListOf<Participant>()
        val left = mutableListOf<Pair<Participant, ParticipantLeftReason>>()
        val messages = mutableListOf<Pair<String, ParticipantId>>()
        override fun onParticipantJoined(participant: Participant) { joined += participant }
        override fun onParticipantLeft(participant: Participant, reason: ParticipantLeftReason) { left += participant to reason }
        override fun onAppMessage(message: String, from: ParticipantId) { messages += message to from }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun join(client: CallClient, url: String): RequestResultWithData<CallJoinData> {
        var joined: RequestResultWithData<CallJoinData>? = null
        client.join(url, listener = object : RequestListenerWithData<CallJoinData> {
            override fun onRequestResult(result: RequestResultWithData<CallJoinData>) { joined = result }
        })
        idle()
        return joined!!
    }

    @Test
    fun twoClientsMeetExchangeAMessageAndLeave() {
        val app = RuntimeEnvironment.getApplication()
        val url = "https://calls.example/room-a"
        val alice = CallClient(app)
        val bob = CallClient(app)
        val aliceHears = Recorder().also { alice.addListener(it) }
        val bobHears = Recorder().also { bob.addListener(it) }

        val aliceJoin = join(alice, url)
        val bobJoin = join(bob, url)
        assertFalse(aliceJoin.isError)
        assertEquals(JsonPrimitive("room-a"), aliceJoin.success!!.callConfig.json["roomName"])
        assertEquals(aliceJoin.success!!.meetingSession, bobJoin.success!!.meetingSession)
        assertEquals(CallState.joined, bob.callState())

        val aliceId = alice.participants().local.id
        val bobId = bob.participants().local.id
        assertEquals(listOf(bobId), aliceHears.joined.map { it.id })
        assertEquals(listOf(aliceId), bobHears.joined.map { it.id })
        assertEquals(2, alice.participantCounts().present)

        var sent: RequestResult? = null
        bob.sendAppMessage("""{"hello":"alice"}""", Recipient.Participant(aliceId)) { sent = it }
        idle()
        assertFalse(sent!!.isError)
        assertEquals(listOf("""{"hello":"alice"}""" to bobId), aliceHears.messages)

        var left: RequestResult? = null
        bob.leave { left = it }
        idle()
        assertFalse(left!!.isError)
        assertEquals(CallState.left, bob.callState())
        assertEquals(listOf(bobId to ParticipantLeftReason.leftCall), aliceHears.left.map { it.first.id to it.second })
        assertEquals(1, alice.participantCounts().present)

        var refused: RequestResult? = null
        bob.sendAppMessage("{}", Recipient.All) { refused = it }
        idle()
        assertTrue(refused!!.isError)
        assertEquals("not joined", refused!!.error!!.msg)

        alice.leave()
        idle()
        assertNotNull(alice.participants().local)
        alice.release()
        bob.release()
    }
}
