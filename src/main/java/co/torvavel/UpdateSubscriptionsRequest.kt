package co.torvavel

import co.torvavel.model.RequestId

/**
 * Sends subscription settings by participant and by profile, both as strings passed through
 * unchanged.
 */
internal class UpdateSubscriptionsRequest(
    val client: CallClient,
    val participantSubscriptionSettings: String,
    val profileSubscriptionSettings: String
) : (RequestId) -> Unit {
    override operator fun invoke(id: RequestId) {
        client.requireNativePtr().let { clientPtr ->
            nativeUpdateSubscriptions(
                clientPtr,
                id.id,
                participantSubscriptionSettings,
                profileSubscriptionSettings
            )
        }
    }
}
