/*
 * Pairs a subscription profile with media subscription settings as one serializable value.
 */
package co.torvavel.settings.subscription

import kotlinx.serialization.Serializable

@Serializable
public data class SubscriptionSettings(
    public val profile: SubscriptionProfile,
    public val media: MediaSubscriptionSettings,
)
