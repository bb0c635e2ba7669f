/*
 * Maps a SubscriptionState to the matching update object's INSTANCE. Because the when covers all
 * three states, it needs no else branch.
 */
package co.torvavel.settings.subscription

import co.torvavel.settings.Update

sealed interface SubscriptionStateUpdate {
    companion object {
        @JvmStatic
        fun <T> from(value: SubscriptionState): Update<T> {
            return when (value) {
                // The cast is unchecked, so one INSTANCE serves every T.
                SubscriptionState.subscribed -> Subscribed.INSTANCE as Update<T>
                SubscriptionState.staged -> Staged.INSTANCE as Update<T>
                SubscriptionState.unsubscribed -> Unsubscribed.INSTANCE as Update<T>
            }
        }
    }
}
