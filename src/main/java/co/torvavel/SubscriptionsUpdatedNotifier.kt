/*
 * Forwards a stored map of per-participant subscription settings to a listener's
 * subscriptions-updated callback.
 */
package co.torvavel

import co.torvavel.model.ParticipantId
import co.torvavel.settings.subscription.SubscriptionSettings

internal class SubscriptionsUpdatedNotifier(val subscriptions: Map<ParticipantId, SubscriptionSettings>) : (CallClientListener) -> Unit {
    override fun invoke(listener: CallClientListener) {
        // The same map instance goes to every listener this is invoked with.
        listener.onSubscriptionsUpdated(this.subscriptions)
    }
}
