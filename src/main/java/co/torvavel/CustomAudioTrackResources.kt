/*
 * Builds an audio track fed by a custom audio source. The constructor creates a native audio
 * source through the shared context, wraps it in an AudioSource and a track named by the UUID, and
 * attaches a frame consumer to the custom source. release() undoes this under the lock.
 */
package co.torvavel

import co.torvavel.context.CallClientSharedContext
import co.torvavel.model.customtrack.CustomAudioSource
import co.torvavel.webrtc.AudioSource
import co.torvavel.webrtc.AudioTrack
import co.torvavel.webrtc.PeerConnectionFactory
import java.util.UUID

internal class CustomAudioTrackResources(
    uuid: UUID,
    val source: CustomAudioSource,
) {
    internal val lock = Object()

    internal var audioSource : AudioSource? = null
    val audioTrack : AudioTrack
    init {
        val factory: PeerConnectionFactory = CallClientSharedContext.getPeerConnectionFactory()!!
        val nativeSourcePointer = CallClientSharedContext.createCustomAudioSource()
        // A zero pointer means no native source exists, so the constructor throws and no partly
        // built instance is returned.
        if (nativeSourcePointer != 0L) {
            audioSource = AudioSource(nativeSourcePointer)
            audioTrack = factory.createAudioTrack(uuid.toString(), audioSource)
            source.attachFrameConsumer(
                CustomAudioTrackResourcesFrameConsumer(
                    this,
                    nativeSourcePointer
                )
            )
        } else {
            throw Exception("Native audio src pointer was null")
        }
    }

    fun release() {
        synchronized(lock) {
            // audioSource is set to null after disposal, so a repeated release() does nothing.
            if (audioSource != null) {
                source.detachFrameConsumer()
                audioTrack.dispose()
                audioSource!!.dispose()
                audioSource = null
            }
        }
    }
}
