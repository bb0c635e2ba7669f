/*
 * Builds a new enum serializer for VideoMaxQualityUpdate each time it is invoked.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package co.torvavel.settings

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.createSimpleEnumSerializer

object VideoMaxQualityUpdateSerializer : () -> KSerializer<VideoMaxQualityUpdate> {
  /**
   * The simple variant encodes each constant by its own Kotlin name, with no custom serial names.
   */
  override fun invoke() = createSimpleEnumSerializer("co.torvavel.settings.VideoMaxQualityUpdate", VideoMaxQualityUpdate.values())
}
