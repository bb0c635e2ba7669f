/*
 * Holds optional media permission flags: booleans for fixed sources and string-keyed maps for
 * custom ones.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so any subset may be set or decoded.
 */
@Serializable
public data class CanReceiveMediaPermissionPartial(
    val camera: Boolean? = null,
    val microphone: Boolean? = null,
    val screenVideo: Boolean? = null,
    val screenAudio: Boolean? = null,
    val customVideo: Map<String, Boolean>?  = null,
    val customAudio: Map<String, Boolean>? = null
)
