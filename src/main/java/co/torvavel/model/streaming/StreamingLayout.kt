/*
 * Describes the streaming layout presets as a closed set of variants that kotlinx.serialization
 * encodes as JSON objects. The "preset" key selects the subclass by its SerialName.
 */
package co.torvavel.model.streaming

import co.torvavel.model.ParticipantId
import co.torvavel.util.PeerIdSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * On decoding, the "preset" value picks the subclass, so {"preset":"default","maxCamStreams":4}
 * becomes Default(4).
 */
@Serializable
@JsonClassDiscriminator("preset")
public sealed class StreamingLayout {

    @Serializable
    @SerialName("raw-tracks-audio-only")
    public object RawTracksAudioOnly
        : StreamingLayout()

    @Serializable
    @SerialName("audio-only")
    public object AudioOnly
        : StreamingLayout()

    /**
     * Both fields default to null, so JSON that omits them still decodes.
     */
    @Serializable
    @SerialName("portrait")
    public data class Portrait(
        val variant: PortraitVariant? = null,
        val maxCamStreams: Int? = null,
    ) : StreamingLayout()

    @Serializable
    @SerialName("active-participant")
    public object ActiveParticipant
        : StreamingLayout()

    @SerialName("default")
    @Serializable
    public data class Default(
        val maxCamStreams: Int? = null,
    ) : StreamingLayout()

    /**
     * The participant is read from and written to the "sessionId" key through PeerIdSerializer.
     */
    @Serializable
    @SerialName("single-participant")
    public data class SingleParticipant(
        @Serializable(with = PeerIdSerializer::class)
        @SerialName("sessionId")
        val participant: ParticipantId,
    ) : StreamingLayout()

    /**
     * compositionId is required. Each compositionParams value goes through
     * CompositionParamValueSerializer.
     */
    @Serializable
    @SerialName("custom")
    public data class Custom(
        val compositionId: String,
        val compositionParams: Map<String, @Serializable(with = CompositionParamValueSerializer::class) CompositionParamValue>? = null,
        val sessionAssets: Map<String, String>? = null,
    ) : StreamingLayout()
}
