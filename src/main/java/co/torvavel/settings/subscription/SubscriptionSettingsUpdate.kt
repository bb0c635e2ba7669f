/*
 * Carries optional profile and media updates in a serializable value that is itself an Update and
 * a SubscriptionStateUpdate. The nested Builder gathers each part through chained setters, and
 * build copies them in, leaving any unset part null.
 */
package co.torvavel.settings.subscription

import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionSettingsUpdate(
    val profile: Update<SubscriptionProfile>? = null,
    val media: Update<MediaSubscriptionSettingsUpdate>? = null,
) : Update<SubscriptionSettingsUpdate>, SubscriptionStateUpdate {
    class Builder() {
        private var profile: Update<SubscriptionProfile>? = null
        private var media: Update<MediaSubscriptionSettingsUpdate>? = null

        /**
         * apply returns this Builder, so calls chain, and calling a setter twice keeps only the
         * last value.
         */
        fun withProfile(value: Update<SubscriptionProfile>) = apply { this.profile = value }
        fun withMedia(value: Update<MediaSubscriptionSettingsUpdate>) = apply { this.media = value }

        fun build() = SubscriptionSettingsUpdate(
            profile = profile,
            media = media,
        )
    }
}
