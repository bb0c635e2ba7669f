package co.torvavel.model.streaming

import co.torvavel.util.StreamIdSerializer
import kotlinx.serialization.Serializable
import java.util.UUID

/**
 * StreamId represents a video or audio stream ID.
 * The [id] property is a [UUID].
 */
@Serializable(with = StreamIdSerializer::class)
data class StreamId(val id: UUID)
