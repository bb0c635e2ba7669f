/*
 * Three clients share one room; alice, who joins with MeetingToken("host") in two tests, changes
 * and ejects others, while each client changes its own permissions. Every change is checked in the
 * participant maps that the other clients keep. Ejection and leaving are told apart by the reason
 * in left events, and the participant counts follow each participant's presence.
 */
package co.torvavel

import co.torvavel.model.CanAdminPermission
import co.torvavel.model.CanReceiveMediaPermissionFull
import co.torvavel.model.CanReceivePermissionUpdate
import co.torvavel.model.CanSendPermission
import co.torvavel.model.CallState
import co.torvavel.model.MeetingToken
import co.torvavel.model.Participant
import co.torvavel.model.ParticipantCounts
import co.torvavel.model.ParticipantId
import co.torvavel.model.ParticipantLeftReason
import co.torvavel.model.ParticipantPermissionsUpdate
import co.torvavel.model.RemoteInputsEnabledUpdate
import co.torvavel.model.RemoteParticipantUpdate
import co.torvavel.model.none
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 5: moderation of the other participants and of one's own permissions. */
@RunWith(RobolectricTestRunner::class)
class ModerationTest {
    private val url = "https://calls.example/moderated"

    private val CallClient.id get() = participants().local.id
    /**
     * Reads another participant's permissions as this client sees them; getValue throws for an id
     * not in the map and !! throws if permissions are null.
     */
    private fun CallClient.permissionsOf(id: ParticipantId) = participants().all.getValue(id).info.permissions!!
    /**
     * Pairs the participant id with the reason, the second argument of each left event, in the
     * order the events arrived.
     */
    private fun Heard.left() = of("left").map { (it[0] as Participant).id to it[1] }

    @Test
    fun moderatorChangesAndEjectsOthersAndEachChangesOwnPermissions() {
        val (alice, _) = joinedClient(url, MeetingToken("host"))
        val (bob, _) = joinedClient(url)
        val (carol, carolHears) = joinedClient(url)

        val update = RemoteParticipantUpdate(permissions = ParticipantPermissionsUpdate(
            canSend = setOf(CanSendPermission.microphone), canAdmin = setOf(CanAdminPermission.participants)))
        // One update grants bob microphone sending and participant admin; carol's view of bob and
        // bob's own local permissions both reflect it.
        assertFalse(requestResult { alice.updateRemoteParticipants(mapOf(bob.id to update), it) }.isError)
        assertEquals(setOf(CanSendPermission.microphone), carol.permissionsOf(bob.id).canSend)
        assertEquals(setOf(CanAdminPermission.participants), bob.participants().local.info.permissions!!.canAdmin)

        val none = CanReceiveMediaPermissionFull.none()
        // carol sets the base of her own receive permissions to none, and alice sees the new
        // value.
        assertFalse(requestResult { carol.updatePermissions(ParticipantPermissionsUpdate(canReceive = CanReceivePermissionUpdate(base = none)), it) }.isError)
        assertEquals(none, alice.permissionsOf(carol.id).canReceive.base)

        // Once ejected, bob's state becomes left, carol hears the ejected reason, and alice's map
        // no longer holds bob.
        assertFalse(requestResult { alice.ejectRemoteParticipants(listOf(bob.id), it) }.isError)
        assertEquals(CallState.left, bob.callState())
        assertEquals(listOf(bob.id to ParticipantLeftReason.ejected), carolHears.left())
        assertEquals(setOf(alice.id, carol.id), alice.participants().all.keys)
        listOf(alice, bob, carol).forEach { it.release() }
    }

    @Test
    fun theLeftReasonTellsEjectionFromLeavingAndUnknownTargetsAreRefused() {
        val (alice, aliceHears) = joinedClient(url)
        val (bob, bobHears) = joinedClient(url)
        val (carol, _) = joinedClient(url)
        val stranger = ParticipantId(UUID.randomUUID())
        // One unknown id fails the whole request with that id in the message, and bob, also
        // listed, stays joined.
        assertEquals("unknown participant: ${stranger.uuid}",
            requestResult { alice.ejectRemoteParticipants(listOf(bob.id, stranger), it) }.error?.msg)
        // updateRemoteParticipants refuses the caller's own id as an unknown participant.
        assertEquals("unknown participant: ${alice.id.uuid}",
            requestResult { alice.updateRemoteParticipants(mapOf(alice.id to RemoteParticipantUpdate()), it) }.error?.msg)
        assertEquals(CallState.joined, bob.callState())

        requestResult { carol.leave(it) }
        // alice joined without a token here, and the ejection still shows in her left events after
        // carol's leave, each with its own reason.
        requestResult { alice.ejectRemoteParticipants(listOf(bob.id), it) }
        assertEquals(listOf(carol.id to ParticipantLeftReason.leftCall, bob.id to ParticipantLeftReason.ejected), aliceHears.left())
        assertEquals(listOf(CallState.left), bobHears.of("callState").last())
        listOf(alice, bob, carol).forEach { it.release() }
    }

    @Test
    fun ownAndRemoteChangesAreSeenByAllAndPresenceDecidesTheCounts() {
        val (alice, _) = joinedClient(url, MeetingToken("host"))
        val (bob, _) = joinedClient(url)
        // With bob's presence hidden, alice sees counts of 1 and 1; restoring it remotely moves
        // bob's view to 2 and 0.
        requestResult { bob.updatePermissions(ParticipantPermissionsUpdate(hasPresence = false), it) }
        assertFalse(alice.permissionsOf(bob.id).hasPresence)
        assertEquals(ParticipantCounts(1, 1), alice.participantCounts())

        // One remote update can set inputs and permissions together: bob's microphone becomes
        // enabled and his presence is restored.
        val shown = RemoteParticipantUpdate(inputsEnabled = RemoteInputsEnabledUpdate(microphone = true),
            permissions = ParticipantPermissionsUpdate(hasPresence = true))
        requestResult { alice.updateRemoteParticipants(mapOf(bob.id to shown), it) }
        assertTrue(bob.participants().local.info.permissions!!.hasPresence)
        assertTrue(bob.inputs().microphone.isEnabled)
        assertEquals(ParticipantCounts(2, 0), bob.participantCounts())
        listOf(alice, bob).forEach { it.release() }
    }
}
