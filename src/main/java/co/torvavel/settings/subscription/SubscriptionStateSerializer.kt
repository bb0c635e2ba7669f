/*
 * Supplies a serializer that writes each SubscriptionState as a fixed lowercase string, using
 * kotlinx.serialization's internal enum factory, which the file-level suppression makes callable
 * here.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package co.torvavel.settings.subscription

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.createAnnotatedEnumSerializer

// Builds the enum serializer for SubscriptionState using its serial names.
internal object SubscriptionStateSerializer : (() -> KSerializer<SubscriptionState>) {
    /**
     * Names pair with values() by position, so reordering the enum's constants changes each one's
     * string; no entry or class annotations are attached.
     */
    override fun invoke(): KSerializer<SubscriptionState> =
        createAnnotatedEnumSerializer(
            "co.torvavel.settings.subscription.SubscriptionState",
            SubscriptionState.values(),
            arrayOf<String?>("subscribed", "staged", "unsubscribed"),
            arrayOfNulls(3),
            null
        )
}
