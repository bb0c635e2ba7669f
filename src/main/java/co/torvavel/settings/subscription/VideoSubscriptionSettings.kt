package co.torvavel.settings.subscription

import kotlinx.serialization.Serializable

/**
 * Contains settings related to video stream(s).
 * @param subscriptionState Settings of type [SubscriptionState]. The desired subscription setting.
 * @param receiveSettings Settings of type [VideoReceiveSettings].
 */
@Serializable
data class VideoSubscriptionSettings(val subscriptionState: SubscriptionState, val receiveSettings: VideoReceiveSettings)
