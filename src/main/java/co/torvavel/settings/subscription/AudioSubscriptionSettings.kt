/*
 * Serializable settings value holding the current audio subscription state.
 */
package co.torvavel.settings.subscription

import kotlinx.serialization.Serializable

@Serializable
public data class AudioSubscriptionSettings(
    public val subscriptionState: SubscriptionState
)
