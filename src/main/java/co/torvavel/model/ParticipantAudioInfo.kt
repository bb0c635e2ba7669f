package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * The track is mutable and excluded from nothing; it defaults to null when absent.
 */
@Serializable
data class ParticipantAudioInfo(
    val state: MediaState,
    val subscribed: TrackSubscriptionState,
    var track: MediaStreamTrack? = null,
    val offReasons: Set<MediaOffReason>? = null,
)
