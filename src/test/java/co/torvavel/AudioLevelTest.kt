/*
 * Checks the local and remote audio level observers with two clients in one call. A custom audio
 * track is fed constant samples so the expected level is known in advance. Time moves only by
 * idling the main looper for a set span, so each observer's interval decides how many events
 * arrive. The test traces starting, publishing, a level change and stopping, and checks both the
 * event counts and the polled level getters.
 */
package co.torvavel

import android.os.Looper
import co.torvavel.model.customtrack.AudioFrameFormat
import co.torvavel.model.customtrack.CustomAudioFrameConsumer
import co.torvavel.model.customtrack.CustomAudioSource
import co.torvavel.model.customtrack.CustomTrackName
import co.torvavel.settings.CustomAudioTrackPublishingSettingsUpdate
import co.torvavel.settings.Enable
import co.torvavel.settings.PublishingSettingsUpdate
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 14: local and remote audio level observers. */
@RunWith(RobolectricTestRunner::class)
class AudioLevelTest {
    private val url = "https://calls.example/levels"

    /**
     * Keeps the consumer handed over on attach so the test can push frames through it.
     */
    private class Source : CustomAudioSource() {
        var consumer: CustomAudioFrameConsumer? = null
        override fun attachFrameConsumer(consumer: CustomAudioFrameConsumer) { this.consumer = consumer }
        override fun detachFrameConsumer() { consumer = null }
    }

    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun observersReportTheLevelsOfTheAudioSent() {
        val (alice, aliceHeard) = joinedClient(url)
        val (bob, bobHeard) = joinedClient(url)
        val aliceId = alice.participants().local.id
        val source = Source()
        assertFalse(requestResult { alice.addCustomAudioTrack(CustomTrackName("voice"), source, it) }.isError)
        // A constant half of full scale has an RMS level of 0.5.
        source.consumer!!.sendFrame(AudioFrameFormat(16, 48000, 1), ShortArray(480) { 16384 })

        assertFalse(requestResult { bob.startRemoteParticipantsAudioLevelObserver(250, it) }.isError)
        // One full remote interval passes before the first poll.
        advance(250)
        // Added tracks start unpublished: others hear nothing of them until they are published.
        assertEquals(mapOf(aliceId to 0f), bob.remoteParticipantsAudioLevel())
        assertFalse(requestResult { alice.updatePublishing(PublishingSettingsUpdate(customAudio = mapOf(
            CustomTrackName("voice") to CustomAudioTrackPublishingSettingsUpdate(isPublishing = Enable()))), it) }.isError)
        bobHeard.events.clear()
        assertFalse(requestResult { alice.startLocalAudioLevelObserver(100, it) }.isError)
        advance(500)
        // Over 500 ms, a 100 ms interval gives five local events at 0.5. Bob's 250 ms interval
        // gives two remote events in the same span.
        assertEquals(List(5) { listOf(0.5f) }, aliceHeard.of("localAudioLevel"))
        assertEquals(List(2) { listOf(mapOf(aliceId to 0.5f)) }, bobHeard.of("remoteAudioLevel"))
        assertEquals(0.5f, alice.localAudioLevel())
        assertEquals(mapOf(aliceId to 0.5f), bob.remoteParticipantsAudioLevel())
        assertEquals(0f, bob.localAudioLevel())

        // A quarter of full scale, half the earlier value, so the expected level drops to 0.25.
        source.consumer!!.sendFrame(AudioFrameFormat(16, 48000, 2), ShortArray(480) { 8192 })
        assertFalse(requestResult { alice.stopLocalAudioLevelObserver(it) }.isError)
        advance(250)
        // With the local observer stopped, no more local events arrive, so the count stays at five
        // after another 250 ms.
        assertEquals(5, aliceHeard.of("localAudioLevel").size)
        // The third remote event, the first after the two already counted, carries the new level.
        assertEquals(listOf(mapOf(aliceId to 0.25f)), bobHeard.of("remoteAudioLevel").drop(2).map { it.single() })
        assertEquals(mapOf(aliceId to 0.25f), bob.remoteParticipantsAudioLevel())

        assertFalse(requestResult { bob.stopRemoteParticipantsAudioLevelObserver(it) }.isError)
        advance(1000)
        // A full second after stopping adds no remote events, so three remain.
        assertEquals(3, bobHeard.of("remoteAudioLevel").size)
        alice.release()
        bob.release()
    }
}
