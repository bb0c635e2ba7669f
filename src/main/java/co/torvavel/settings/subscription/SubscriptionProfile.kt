package co.torvavel.settings.subscription

import co.torvavel.settings.Update
import co.torvavel.util.ProfileSerializer
import kotlinx.serialization.Serializable

/** Subscription profile referred to by its [id]; serialized with [ProfileSerializer]. */
@Serializable(with = ProfileSerializer::class)
public data class SubscriptionProfile(public val id: String? = null) : Update<SubscriptionProfile>
