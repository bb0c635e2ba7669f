/*
 * Describes an update to audio subscription settings, with an optional subscriptionState
 * serialized through UpdateSerializer; the nested Builder collects that state from a Boolean or a
 * ready Update, and build wraps it in the update object.
 */
package co.torvavel.settings.subscription

import co.torvavel.settings.Update
import co.torvavel.util.UpdateSerializer
import kotlinx.serialization.Serializable

@Serializable
public data class AudioSubscriptionSettingsUpdate(
    @Serializable(with = UpdateSerializer::class) public val subscriptionState: Update<SubscriptionState>? = null
) : Update<AudioSubscriptionSettingsUpdate> {

    public class Builder {
        /**
         * Stays null unless a withSubscriptionState call sets it.
         */
        public var subscriptionState: Update<SubscriptionState>? = null

        public fun withSubscriptionState(subscribed: Boolean): Builder {
            // Maps true to Subscribed and false to Unsubscribed, then reuses the Update overload.
            return withSubscriptionState(if (subscribed) Subscribed() else Unsubscribed())
        }

        public fun withSubscriptionState(value: Update<SubscriptionState>): Builder {
            subscriptionState = value
            return this
        }

        public fun build(): AudioSubscriptionSettingsUpdate {
            return AudioSubscriptionSettingsUpdate(
                subscriptionState = subscriptionState
            )
        }
    }
}
