/*
 * Serializable set of optional microphone, camera and screen-share flags, each null by default.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
data class RemoteInputsEnabledUpdate(
    val microphone: Boolean? = null,
    val camera: Boolean? = null,
    val screenShare: Boolean? = null,
)
