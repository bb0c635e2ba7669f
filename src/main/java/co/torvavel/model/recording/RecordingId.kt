package co.torvavel.model.recording

import co.torvavel.util.RecordingIdSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/** Identifies a recording session. */
@Serializable(with = RecordingIdSerializer::class)
public data class RecordingId(
    val id: UUID,
)
