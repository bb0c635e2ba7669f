/*
 * Wraps a map of subscription profile settings and delivers it to a listener's profile-update
 * callback.
 */
package co.torvavel

import co.torvavel.settings.subscription.MediaSubscriptionSettings
import co.torvavel.settings.subscription.SubscriptionProfile

internal class SubscriptionProfilesUpdatedNotifier(val subscriptionProfiles: Map<SubscriptionProfile, MediaSubscriptionSettings>) : (CallClientListener) -> Unit {
    override fun invoke(listener: CallClientListener) {
        // Each invocation passes the same map instance, so every listener it is applied to sees
        // identical entries.
        listener.onSubscriptionProfilesUpdated(this.subscriptionProfiles)
    }
}
