/*
 * Holds an optional subscription state for each of four track kinds; each field defaults to null,
 * which carries no state for that track.
 */
package co.torvavel.model

import co.torvavel.settings.subscription.SubscriptionState
import kotlin.jvm.JvmStatic

data class TrackSubscriptionStateUpdate(
    val camera: SubscriptionState? = null,
    val microphone: SubscriptionState? = null,
    val screenVideo: SubscriptionState? = null,
    val screenAudio: SubscriptionState? = null
) {
    companion object {
        /**
         * JvmStatic lets Java callers call withAll on the class itself rather than through
         * Companion.
         */
        @JvmStatic
        fun withAll(value: SubscriptionState) = TrackSubscriptionStateUpdate(
            camera = value,
            microphone = value,
            screenVideo = value,
            screenAudio = value
        )
    }
}
