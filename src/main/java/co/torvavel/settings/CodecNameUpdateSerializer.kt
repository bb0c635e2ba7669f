@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package co.torvavel.settings

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.createAnnotatedEnumSerializer

// Lazily builds the enum serializer for CodecNameUpdate using its serial names.
object CodecNameUpdateSerializer : () -> KSerializer<CodecNameUpdate> {
  /**
   * Names pair with CodecNameUpdate.values() by index; reordering constants would swap VP8 and
   * H264.
   */
  override fun invoke() = createAnnotatedEnumSerializer("co.torvavel.settings.CodecNameUpdate", CodecNameUpdate.values(), arrayOf("VP8", "H264"), arrayOfNulls<Array<Annotation>>(2), null)
}
