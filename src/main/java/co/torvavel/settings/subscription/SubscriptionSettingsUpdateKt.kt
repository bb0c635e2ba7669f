/*
 * Any receiver's base property builds a new SubscriptionProfile named base.
 */
@file:JvmName("SubscriptionSettingsUpdateKt")

package co.torvavel.settings.subscription

val <T> T.base: SubscriptionProfile
    get() = SubscriptionProfile("base")
