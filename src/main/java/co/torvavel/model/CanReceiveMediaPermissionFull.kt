/*
 * Serializable flags for whether camera, microphone, screen video and screen audio may be
 * received, plus string-keyed flags for custom video and audio.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable data class CanReceiveMediaPermissionFull(
    val camera: Boolean,
    val microphone: Boolean,
    val screenVideo: Boolean,
    val screenAudio: Boolean,
    val customVideo: Map<String, Boolean>,
    val customAudio: Map<String, Boolean>
)
