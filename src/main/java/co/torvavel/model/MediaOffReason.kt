package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * Why a participant's media track is off.
 */
@Serializable
enum class MediaOffReason {
    /**
     * The only reason listed; its name is the serialized value.
     */
    user
}
