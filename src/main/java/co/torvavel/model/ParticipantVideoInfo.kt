package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * Detailed information about participant's video track.
 */
@Serializable
data class ParticipantVideoInfo(
    val state: MediaState,
    val subscribed: TrackSubscriptionState,
    var track: MediaStreamTrack? = null,
    val offReasons: Set<MediaOffReason>? = null
)
