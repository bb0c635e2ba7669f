package co.torvavel.model.recording

import co.torvavel.model.streaming.StreamId
import co.torvavel.model.streaming.StreamingSettings
import co.torvavel.util.StreamIdSerializer
import kotlinx.serialization.Serializable

/** Options for starting a streaming recording session. */
@Serializable
public data class StartRecordingProperties(
    val streamingSettings: StreamingSettings?,
    @Serializable(with = StreamIdSerializer::class)
    val instanceId: StreamId?,
    val forceNew: Boolean?,
)
