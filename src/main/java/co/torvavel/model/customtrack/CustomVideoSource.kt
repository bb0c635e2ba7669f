package co.torvavel.model.customtrack

import co.torvavel.webrtc.CapturerObserver
import java.util.UUID

/**
 * Used to attach a custom video source.
 */
sealed class CustomVideoSource {
    /**
     * Sets up the source to deliver frames to the given observer
     */
    internal abstract fun internalInit(
        trackId: UUID,
        observer: CapturerObserver
    )

    /**
     * Releases the custom video source resources
     */
    internal abstract fun internalRelease()
}
