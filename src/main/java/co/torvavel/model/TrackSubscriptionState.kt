package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * The subscription state of a participant's media track.
 */
@Serializable
enum class TrackSubscriptionState {
    /**
     * Constant names are the serialized values; renaming changes the wire format.
     */
    subscribed,
    staged,
    unsubscribed
}
