package co.torvavel.model.livestream

import co.torvavel.model.ParticipantId
import co.torvavel.model.streaming.StreamId
import co.torvavel.model.streaming.StreamingLayout
import co.torvavel.util.PeerIdSerializer
import co.torvavel.util.StreamIdSerializer
import kotlinx.serialization.Serializable

/**
 * Only streamId is required when decoding; startedBy and layout default to null when absent. The
 * custom serializers decide how participant and stream ids appear on the wire.
 */
@Serializable
data class LiveStreamStatus(
    /**
     * Indicates the id of the participant who initiated the current live stream session.
     */
    @Serializable(with = PeerIdSerializer::class)
    val startedBy: ParticipantId? = null,

    /**
     * Indicates the layout currently being used for output into streaming endpoints.
     */
    val layout: StreamingLayout? = null,

    /**
     * The id of the live stream session.
     */
    @Serializable(with = StreamIdSerializer::class)
    val streamId: StreamId
)
