/*
 * Models where a live stream is sent as a kotlinx.serialization sealed hierarchy, whose JSON
 * "preset" value picks the subclass to decode and is written back on encoding.
 */
package co.torvavel.model.livestream

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Destinations of a live stream, told apart by the "preset" field.
 */
@Serializable
@JsonClassDiscriminator("preset")
sealed class LiveStreamEndpoints {

    /**
     * Chosen when preset is "rtmpUrls"; the list sits under a key of the same name beside the
     * preset tag.
     */
    @Serializable
    @SerialName("rtmpUrls")
    data class RTMPUrls @OptIn(ExperimentalSerializationApi::class) constructor(
        @SerialName("rtmpUrls")
        val rtmpUrls: List<String>
    ) : LiveStreamEndpoints()

    /**
     * Chosen when preset is "preconfigured"; the JSON key is spelled preConfiguredEndpoints with a
     * capital C, unlike the property, so both spellings must stay as they are.
     */
    @OptIn(ExperimentalSerializationApi::class)
    @Serializable
    @SerialName("preconfigured")
    data class Preconfigured(
        @SerialName("preConfiguredEndpoints")
        val preconfiguredEndpoints: List<String>
    ) : LiveStreamEndpoints()
}
