@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package co.torvavel.model.ice_config

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.createAnnotatedEnumSerializer

// Maps each IceConfigPlacement entry, in declaration order, to its serial name.
internal object IceConfigPlacementSerializer :
    KSerializer<IceConfigPlacement> by createAnnotatedEnumSerializer(
        serialName = "co.torvavel.model.ice_config.IceConfigPlacement",
        values = enumValues<IceConfigPlacement>(),
        names = arrayOf("front", "back", "replace"),
        entryAnnotations = arrayOf(
            null,
            null,
            null
        ),
        classAnnotations = null,
    )
