package co.torvavel.model.transcription

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

/**
 * Both variants are value classes, so each is written as its bare JSON primitive, a boolean or a
 * number, with no type discriminator; the serializer picks the variant from that primitive's kind.
 */
@Serializable(with = TranscriptionEndpointingSettingSerializer::class)
sealed interface TranscriptionEndpointingSetting {
    companion object

    /**
     * Turns endpointing on or off.
     */
    @Serializable
    @JvmInline
    value class Enabled(val isEnabled: Boolean) : TranscriptionEndpointingSetting

    /**
     * Enables endpointing with a custom silence period, in ms.
     */
    @Serializable
    @JvmInline
    value class EnabledWithCustomSilencePeriodMs(
        val silencePeriodMs: Int,
    ) : TranscriptionEndpointingSetting
}
