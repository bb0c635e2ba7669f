package co.torvavel.model.ice_config

import kotlinx.serialization.Serializable

/**
 * Where the given ICE servers go relative to the default ones.
 */
@Serializable(with = IceConfigPlacementSerializer::class)
enum class IceConfigPlacement {
    /**
     * The wire form comes from IceConfigPlacementSerializer; check it before renaming.
     */
    front,
    back,
    replace
}
