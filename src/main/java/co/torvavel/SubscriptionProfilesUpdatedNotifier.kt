package co.torvavel

/**
 * Defers a subscription-profile map so it can be delivered to each listener.
 */
internal class SubscriptionProfilesUpdatedNotifier(val subscriptionProfiles: Map<*, *>) : (CallClientListener) -> Unit {
    override fun invoke(listener: CallClientListener) {
        listener.onSubscriptionProfilesUpdated(this.subscriptionProfiles)
    }
}
