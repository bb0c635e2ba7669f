package co.torvavel.model.livestream

import co.torvavel.model.streaming.StreamId
import co.torvavel.model.streaming.StreamingSettings
import co.torvavel.util.StreamIdSerializer
import kotlinx.serialization.Serializable

/**
 * Properties to configure live streaming for the call
 */
@Serializable
data class StartLiveStreamProperties(
    /**
     * Object containing either preconfigured endpoints or a list of rtmp urls.
     */
    val endpoints: LiveStreamEndpoints,

    /**
     * Initial settings for the live stream.
     */
    val streamingSettings: StreamingSettings?,

    /**
     * An identifier for a live stream object.
     */
    @Serializable(with = StreamIdSerializer::class)
    val streamId: StreamId?,

    /**
     * Whether to reset any currently active live streaming session associated with the provided
     * `streamId`.
     */
    val forceNew: Boolean?
)
