package co.torvavel

import co.torvavel.model.RequestId

/**
 * Sends subscription settings for a target, both as strings passed through unchanged.
 */
internal class UpdateSubscriptionsRequest(
    val client: CallClient,
    val target: String,
    val settings: String
) : (RequestId) -> Unit {
    override operator fun invoke(id: RequestId) {
        client.requireNativePtr().let { clientPtr ->
            nativeUpdateSubscriptions(
                clientPtr,
                id.id,
                target,
                settings
            )
        }
    }
}
