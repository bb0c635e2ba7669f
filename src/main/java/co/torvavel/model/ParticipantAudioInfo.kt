package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * Detailed information about participant's audio track.
 */
@Serializable
data class ParticipantAudioInfo(
    val state: MediaState,
    val subscribed: TrackSubscriptionState,
    var track: MediaStreamTrack? = null,
    val offReasons: Set<MediaOffReason>? = null,
)
