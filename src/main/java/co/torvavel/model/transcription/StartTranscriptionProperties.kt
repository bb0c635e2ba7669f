package co.torvavel.model.transcription

import co.torvavel.model.DailyJsonElement
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties used to start a transcription stream in a call.
 *
 * @property language Language tag selecting which spoken language the transcription model should recognize.
 * @property tier The type of model used for the transcription.
 * @property model The transcription model to use.
 * @property profanityFilter Whether to filter profanity from the transcribed text.
 * @property redact Categories of details that should be redacted.
 * @property punctuate Whether the transcriber should add punctuation to transcriptions.
 * @property endpointing Endpointing setting for the transcription.
 * @property includeRawResponse Whether to include the raw response from the transcription model.
 * @property extra Additional properties for request
 */
@Serializable
public data class StartTranscriptionProperties(
    public val language: String? = null,
    @Deprecated("This field is deprecated, use model instead.")
    public val tier: String? = null,
    public val model: String? = null,
    @SerialName("profanity_filter")
    public val profanityFilter: Boolean? = null,
    public val redact: List<String>? = null,
    public val punctuate: Boolean? = null,
    @Serializable(with = TranscriptionEndpointingSettingSerializer::class)
    public val endpointing: TranscriptionEndpointingSetting? = null,
    public val includeRawResponse: Boolean? = null,
    public val extra: Map<String, DailyJsonElement?>? = null,
) {

    /**
     * Builder used to create instances of [StartTranscriptionProperties].
     */
    public class Builder {
        /**
         * Every property starts as null, and build passes nulls through, so anything not set stays
         * null in the result.
         */
        private var language: String? = null
        private var tier: String? = null
        private var model: String? = null
        private var profanityFilter: Boolean? = null
        private var redact: List<String>? = null
        private var punctuate: Boolean? = null
        private var endpointing: TranscriptionEndpointingSetting? = null
        private var includeRawResponse: Boolean? = null
        /**
         * LinkedHashMap keeps extras in the order they were first added.
         */
        private var extra: LinkedHashMap<String, DailyJsonElement?>? = null

        /**
         * Creates a [StartTranscriptionProperties] instance from the values set on this builder.
         */
        public fun build(): StartTranscriptionProperties {
            return StartTranscriptionProperties(
                language = language,
                tier = tier,
                model = model,
                profanityFilter = profanityFilter,
                redact = redact,
                punctuate = punctuate,
                endpointing = endpointing,
                includeRawResponse = includeRawResponse,
                extra = extra?.let { LinkedHashMap(it) },
            )
        }

        /**
         * The language model processes.
         */
        public fun withLanguage(value: String): Builder {
            // Each setter overwrites the previous value, so the last call wins. Returning this
            // allows calls to be chained.
            this.language = value
            return this
        }

        /**
         * The type of model used for the transcription.
         */
        public fun withTier(value: String): Builder {
            // Tier is deprecated in favour of model but is still forwarded. When both are set,
            // build passes both on without choosing between them.
            this.tier = value
            return this
        }

        /**
         * The underlying model used.
         */
        public fun withModel(value: String): Builder {
            this.model = value
            return this
        }

        /**
         * Whether profanity is filtered.
         */
        public fun withProfanityFilter(value: Boolean): Builder {
            this.profanityFilter = value
            return this
        }

        /**
         * Category of details that should be redacted.
         */
        public fun withRedact(value: List<String>): Builder {
            this.redact = value
            return this
        }

        /**
         * Whether the transcriber should add punctuation to transcriptions.
         */
        public fun withPunctuate(value: Boolean): Builder {
            this.punctuate = value
            return this
        }

        /**
         * Endpointing setting for the transcription.
         */
        public fun withEndpointing(value: TranscriptionEndpointingSetting): Builder {
            this.endpointing = value
            return this
        }

        /**
         * Whether to include the raw response from the transcription model in the transcription event.
         */
        public fun withIncludeRawResponse(value: Boolean): Builder {
            this.includeRawResponse = value
            return this
        }

        /**
         * Append an additional property for request.
         */
        public fun addExtra(key: String, value: DailyJsonElement?): Builder {
            // The map is created only on the first call, so a builder that never adds an extra
            // builds with extra = null rather than an empty map.
            if (this.extra == null) {
                this.extra = linkedMapOf()
            }
            // A repeated key replaces the earlier value but keeps the key's first insertion
            // position. A null value is still stored as an entry, unlike a key never added.
            this.extra!![key] = value
            return this
        }
    }
}
