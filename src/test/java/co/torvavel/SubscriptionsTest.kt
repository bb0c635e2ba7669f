/*
 * Checks subscription states and profiles from one client in a room of three, where bob and carol
 * are the ids of the other two participants. The first test shows that a state or profile set for
 * one participant changes only that participant. It also shows that profile changes reach
 * participants on that profile and their track subscription states, and that listener callbacks
 * carry the current maps. The second shows that partial updates change only named fields, and that
 * a batch naming an unknown participant fails with nothing changed. It also shows that
 * FromDefaults returns a participant to the base profile and a profile to base's settings.
 */
package co.torvavel

import co.torvavel.model.ParticipantId
import co.torvavel.model.TrackSubscriptionState
import co.torvavel.settings.*
import co.torvavel.settings.subscription.*
import co.torvavel.settings.subscription.SubscriptionState.staged
import co.torvavel.settings.subscription.SubscriptionState.subscribed
import co.torvavel.settings.subscription.SubscriptionState.unsubscribed
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 9: subscriptions and subscription profiles. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionsTest {
    private val url = "https://calls.example/subscriptions"
    /**
     * The last test's FromDefaults results show that participants and profiles reset to base.
     */
    private val base = SubscriptionProfile("base")
    private val quiet = SubscriptionProfile("quiet")

    /** Camera, microphone, screen video and screen audio states. */
    private fun MediaSubscriptionSettings.states() =
        listOf(camera.subscriptionState, microphone.subscriptionState, screenVideo.subscriptionState, screenAudio.subscriptionState)

    /**
     * Every client from threeInARoom is kept here, so the After method releases all three.
     */
    private val clients = mutableListOf<CallClient>()

    @After
    fun release() = clients.forEach { it.release() }

    /** A client in a room with two others, and their ids. */
    private fun threeInARoom(): Triple<Pair<CallClient, Heard>, ParticipantId, ParticipantId> {
        // Each entry comes from joinedClient, so all three have joined before any ids are read;
        // only the first client's Heard is returned.
        val joined = List(3) { joinedClient(url) }.onEach { clients += it.first }
        return Triple(joined[0], joined[1].first.participants().local.id, joined[2].first.participants().local.id)
    }

    @Test
    fun statesAndProfilesChangeForTheNamedParticipantsOnly() {
        val (me, bob, carol) = threeInARoom()
        val (client, heard) = me
        // Captured before bob's change, to show afterwards that carol is untouched.
        val carolBefore = client.subscriptions().getValue(carol)
        assertFalse(requestResult { client.setSubscriptionState(bob, unsubscribed, it) }.isError)
        // A single state given for a participant applies to all four tracks.
        assertEquals(List(4) { unsubscribed }, client.subscriptions().getValue(bob).media.states())
        assertEquals(carolBefore, client.subscriptions()[carol])
        assertEquals(client.subscriptions(), heard.of("subscriptions").last().single())

        assertFalse(requestResult {
            client.updateSubscriptionProfiles(mapOf(quiet to MediaSubscriptionSettingsUpdate(microphone = Unsubscribed())), it)
        }.isError)
        val quietMedia = client.subscriptionProfiles().getValue(quiet)
        // The update names only the microphone, so the other three keep the subscribed state that
        // profiles start with.
        assertEquals(listOf(subscribed, unsubscribed, subscribed, subscribed), quietMedia.states())
        assertEquals(client.subscriptionProfiles(), heard.of("profiles").last().single())

        assertFalse(requestResult { client.setSubscriptionProfile(carol, quiet, it) }.isError)
        assertEquals(SubscriptionSettings(quiet, quietMedia), client.subscriptions()[carol])
        assertEquals(List(4) { unsubscribed }, client.subscriptions().getValue(bob).media.states())
        // The profile also shows in the participant's media: carol's microphone reports
        // unsubscribed.
        assertEquals(TrackSubscriptionState.unsubscribed, client.participants().all.getValue(carol).media!!.microphone.subscribed)

        // A participant on a profile follows the profile's later changes.
        requestResult { client.updateSubscriptionProfiles(mapOf(quiet to MediaSubscriptionSettingsUpdate(camera = Unsubscribed())), it) }
        // Carol's settings equal the profile as it is after the camera change, so they follow it
        // without being set again.
        assertEquals(SubscriptionSettings(quiet, client.subscriptionProfiles().getValue(quiet)), client.subscriptions()[carol])
        assertEquals(client.subscriptions(), heard.of("subscriptions").last().single())
        assertEquals(TrackSubscriptionState.unsubscribed, client.participants().all.getValue(carol).media!!.camera.subscribed)
    }

    @Test
    fun subscriptionUpdatesChangeOnlyWhatTheyNameAndDefaultsRestore() {
        val (me, bob, carol) = threeInARoom()
        val client = me.first
        requestResult { client.updateSubscriptionProfiles(mapOf(quiet to MediaSubscriptionSettingsUpdate(microphone = Unsubscribed())), it) }
        requestResult { client.setSubscriptionProfile(carol, quiet, it) }

        // Staging only the camera leaves bob's other tracks subscribed.
        requestResult { client.setSubscriptionState(bob, camera = staged, listener = it) }
        assertEquals(listOf(staged, subscribed, subscribed, subscribed), client.subscriptions().getValue(bob).media.states())
        requestResult {
            client.updateSubscriptionsForParticipantsWithProfiles(mapOf(quiet to SubscriptionSettingsUpdate(
                media = MediaSubscriptionSettingsUpdate(screenVideo = Staged()))), it)
        }
        // The update for everyone on quiet reaches only carol: her microphone stays unsubscribed
        // from the profile and her screen video becomes staged, while bob is unchanged.
        assertEquals(listOf(subscribed, unsubscribed, staged, subscribed), client.subscriptions().getValue(carol).media.states())
        assertEquals(listOf(staged, subscribed, subscribed, subscribed), client.subscriptions().getValue(bob).media.states())
        requestResult {
            client.updateSubscriptions(mapOf(bob to SubscriptionSettingsUpdate(media = MediaSubscriptionSettingsUpdate(
                camera = VideoSubscriptionSettingsUpdate(receiveSettings = VideoReceiveSettingsUpdate(VideoMaxQualityUpdate.low))))), null, it)
        }
        // The receive-quality update leaves bob's staged state as it was.
        val bobCamera = client.subscriptions().getValue(bob).media.camera
        assertEquals(staged to VideoReceiveSettingsMaxQuality.low, bobCamera.subscriptionState to bobCamera.receiveSettings.maxQuality)

        val settled = client.subscriptions()
        val stranger = ParticipantId(java.util.UUID.randomUUID())
        // stranger is not in the room, so the whole batch fails and bob's part of it is not
        // applied either.
        assertTrue(requestResult { client.setSubscriptionState(mapOf(bob to unsubscribed, stranger to staged), it) }.isError)
        assertEquals(settled, client.subscriptions())

        requestResult { client.updateSubscriptionsForParticipants(mapOf(carol to FromDefaults()), it) }
        // FromDefaults puts carol back on base, with base's settings.
        assertEquals(SubscriptionSettings(base, client.subscriptionProfiles().getValue(base)), client.subscriptions()[carol])
        requestResult { client.updateSubscriptionProfiles(mapOf(quiet to FromDefaults()), it) }
        // Resetting quiet makes its settings equal base's.
        assertEquals(client.subscriptionProfiles()[base], client.subscriptionProfiles()[quiet])
    }
}
