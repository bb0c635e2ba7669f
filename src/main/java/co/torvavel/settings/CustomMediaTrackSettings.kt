/*
 * Serializable holder for the MediaStreamTrack these custom track settings refer to.
 */
package co.torvavel.settings

import co.torvavel.model.MediaStreamTrack
import kotlinx.serialization.Serializable

@Serializable
public data class CustomMediaTrackSettings(
    public val customTrack: MediaStreamTrack,
)
