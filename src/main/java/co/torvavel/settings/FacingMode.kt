package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * The direction a camera faces: user is the front camera, environment the back one.
 */
@Serializable
enum class FacingMode {
    /**
     * Constant names are the serialized values; renaming changes the wire format.
     */
    user,
    environment
}
