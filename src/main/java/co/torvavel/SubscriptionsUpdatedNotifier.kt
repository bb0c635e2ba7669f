package co.torvavel

/**
 * Defers a subscriptions map so it can be delivered to each listener.
 */
internal class SubscriptionsUpdatedNotifier(val subscriptions: Map<*, *>) : (CallClientListener) -> Unit {
    override fun invoke(listener: CallClientListener) {
        listener.onSubscriptionsUpdated(this.subscriptions)
    }
}
