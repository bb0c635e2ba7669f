@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package co.torvavel.settings

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.createAnnotatedEnumSerializer

// Lazily builds the enum serializer for CodecName using its serial names.
object CodecNameSerializer : () -> KSerializer<CodecName> {
  /**
   * Serial names pair with CodecName.values() by index, so enum order must stay VP8, H264.
   */
  override fun invoke() = createAnnotatedEnumSerializer("co.torvavel.settings.CodecName", CodecName.values(), arrayOf("VP8", "H264"), arrayOfNulls<Array<Annotation>>(2), null)
}
