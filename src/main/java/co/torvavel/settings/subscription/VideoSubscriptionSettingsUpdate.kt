/*
 * Carries optional changes to a video subscription's state and receive settings, each left null
 * when not given. The Builder collects the same two fields through chainable setters, and build()
 * copies them into a new immutable update.
 */
package co.torvavel.settings.subscription

import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

/**
 * Use a Builder to selectively specify requests to update a subset of settings.
 */
@Serializable
data class VideoSubscriptionSettingsUpdate(
    val subscriptionState: Update<out SubscriptionState>? = null,
    val receiveSettings: Update<VideoReceiveSettingsUpdate>? = null,
) : Update<VideoSubscriptionSettingsUpdate> {
    class Builder {
        var subscriptionState: Update<out SubscriptionState>? = null
        var receiveSettings: Update<VideoReceiveSettingsUpdate>? = null
        /**
         * Fields never set stay null, so a fresh Builder builds an update with both fields null.
         */
        fun build(): VideoSubscriptionSettingsUpdate {
            return VideoSubscriptionSettingsUpdate(subscriptionState, receiveSettings)
        }

        /**
         * Maps a plain flag to an update: true gives Subscribed(), false gives Unsubscribed().
         */
        fun withSubscriptionState(subscribed: Boolean) =
            withSubscriptionState(if (subscribed) Subscribed() else Unsubscribed())
        /**
         * Each setter returns the Builder itself via apply, so calls can chain before build().
         */
        fun withSubscriptionState(value: Update<out SubscriptionState>) =
            apply { subscriptionState = value }

        fun withReceiveSettings(value: Update<VideoReceiveSettingsUpdate>) =
            apply { receiveSettings = value }
    }
}
