package co.torvavel.settings.subscription

import kotlinx.serialization.Serializable

/**
 * The subscription state of a track.
 */
@Serializable
enum class SubscriptionState {
    /**
     * Constant names are the serialized values; renaming changes the wire format.
     */
    subscribed,
    staged,
    unsubscribed
}
