/*
 * Checks publishing settings on joined clients. Two clients in one room show that turning a
 * track's publishing off makes it off for the other participant, while the sender still sees it
 * playable. A single client shows that an update changes only the fields it names, and that
 * FromDefaults restores one track or everything. Each step goes through requestResult, which idles
 * the main looper so the listener has answered before publishing() or Heard is read.
 */
package co.torvavel

import co.torvavel.model.MediaState
import co.torvavel.settings.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 8: publishing. */
@RunWith(RobolectricTestRunner::class)
class PublishingTest {
    private val url = "https://calls.example/publishing"

    @Test
    fun aTrackNotPublishedIsOffForOthers() {
        // Only Alice's Heard is kept, because her publishing callback is compared with
        // publishing(); Bob is read only for Alice's track state.
        val (alice, heard) = joinedClient(url)
        val (bob, _) = joinedClient(url)
        requestResult { alice.setInputsEnabled(microphone = true, listener = it) }
        val aliceId = alice.participants().local.id
        // This is the baseline before publishing changes: Bob sees Alice's enabled microphone as
        // playable.
        assertEquals(MediaState.playable, bob.participants().all[aliceId]!!.media!!.microphone.state)

        assertFalse(requestResult { alice.setIsPublishing(microphone = false, listener = it) }.isError)
        assertFalse(alice.publishing().microphone.isPublishing)
        // The builder names only screen video, so the camera is left publishing, as the next
        // assertions show.
        requestResult { alice.updatePublishing(PublishingSettingsUpdate(screenVideo = ScreenVideoPublishingSettingsUpdate.Builder().withPublishing(false).build()), it) }
        assertFalse(alice.publishing().screenVideo.isPublishing)
        assertTrue(alice.publishing().camera.isPublishing)
        // last().single() takes the final publishing callback, which carried exactly one argument,
        // and expects it to equal the current settings.
        assertEquals(alice.publishing(), heard.of("publishing").last().single())
        assertEquals(MediaState.off, bob.participants().all[aliceId]!!.media!!.microphone.state)
        // Stopping publishing does not disable the input: Alice's own microphone stays playable.
        assertEquals(MediaState.playable, alice.participants().local.media!!.microphone.state)
        alice.release()
        bob.release()
    }

    @Test
    fun publishingUpdatesChangeOnlyWhatTheyNameAndDefaultsRestore() {
        val (client, _) = joinedClient(url)
        val defaults = client.publishing()
        requestResult { client.updatePublishing(PublishingSettingsUpdate(
            camera = CameraPublishingSettingsUpdate(sendSettings = VideoSendSettingsUpdate(
                maxQuality = VideoMaxQualityUpdate.low, preferredCodec = CodecNameUpdate.H264,
                encodings = VideoEncodingsSettingsUpdate(mapOf(VideoMaxQualityUpdate.low to VideoEncodingSettingsUpdate(maxBitrate = BitRate(50000)))))),
            microphone = MicrophonePublishingSettingsUpdate(sendSettings = AudioSendQuality.music)), it) }
        val changed = client.publishing()
        assertEquals(VideoSendSettingsMaxQuality.low, changed.camera.sendSettings.maxQuality)
        assertEquals(CodecName.H264, changed.camera.sendSettings.preferredCodec)
        assertEquals(50000, changed.camera.sendSettings.encodings.getValue(VideoSendSettingsMaxQuality.low).maxBitrate)
        // The encodings update named only the low layer, so the high layer keeps its default.
        assertEquals(defaults.camera.sendSettings.encodings[VideoSendSettingsMaxQuality.high], changed.camera.sendSettings.encodings[VideoSendSettingsMaxQuality.high])
        // AudioSendQuality.music is given as the whole send setting, and the test expects it to
        // carry a stereo channel config.
        assertEquals(ChannelConfig.stereo, changed.microphone.sendSettings.channelConfig)
        assertTrue(changed.camera.isPublishing && changed.microphone.isPublishing)
        assertEquals(defaults.screenVideo, changed.screenVideo)

        // With no track named, setIsPublishing changes nothing, so the settings still equal
        // changed.
        requestResult { client.setIsPublishing(listener = it) }
        assertEquals(changed, client.publishing())
        // FromDefaults resets the camera only, while the microphone bitrate update keeps the
        // stereo config set by the music preset.
        requestResult { client.updatePublishing(PublishingSettingsUpdate(
            camera = FromDefaults(), microphone = MicrophonePublishingSettingsUpdate(sendSettings = AudioSendSettingsUpdate(bitRate = BitRate(64000)))), it) }
        assertEquals(defaults.camera, client.publishing().camera)
        assertEquals(ChannelConfig.stereo, client.publishing().microphone.sendSettings.channelConfig)
        assertEquals(64000, client.publishing().microphone.sendSettings.bitRate)
        // FromDefaults as the whole update returns every setting to what was read right after
        // joining.
        requestResult { client.updatePublishing(FromDefaults(), it) }
        assertEquals(defaults, client.publishing())
        client.release()
    }
}
