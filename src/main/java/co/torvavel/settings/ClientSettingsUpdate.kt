/*
 * Serializable partial settings change with two optional parts stored under the keys "inputs" and
 * "publishing". Each part defaults to null. The nested builder sets either part through chained
 * calls, and build() then creates the instance.
 */
package co.torvavel.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ClientSettingsUpdate(
    @SerialName("inputs")
    val inputSettings: Update<InputSettingsUpdate>? = null,

    @SerialName("publishing")
    val publishingSettings: Update<PublishingSettingsUpdate>? = null,
) {
    /**
     * Both fields start null, so a part that is never set reaches the constructor as null, the
     * same as leaving that argument out.
     */
    class Builder {
        private var inputSettings: Update<InputSettingsUpdate>? = null
        private var publishingSettings: Update<PublishingSettingsUpdate>? = null

        fun withInputSettings(value: Update<InputSettingsUpdate>): Builder {
            inputSettings = value
            return this
        }

        fun withPublishingSettings(value: Update<PublishingSettingsUpdate>): Builder {
            publishingSettings = value
            return this
        }

        /**
         * Reads the fields at each call, so a later with call followed by another build gives a
         * new instance with that change.
         */
        fun build(): ClientSettingsUpdate {
            return ClientSettingsUpdate(inputSettings, publishingSettings)
        }
    }
}
