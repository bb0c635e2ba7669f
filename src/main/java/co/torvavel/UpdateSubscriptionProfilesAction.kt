/*
 * Deferred request that forwards the subscription profiles string and the received request id to
 * nativeUpdateSubscriptionProfiles through the client's native pointer.
 */
package co.torvavel

import co.torvavel.model.RequestId

internal class UpdateSubscriptionProfilesAction(
    private val client: CallClient,
    private val subscriptionProfiles: String,
) : ((RequestId) -> Unit) {
    override fun invoke(id: RequestId) {
        nativeUpdateSubscriptionProfiles(client.requireNativePtr(), id.id, subscriptionProfiles)
    }
}
