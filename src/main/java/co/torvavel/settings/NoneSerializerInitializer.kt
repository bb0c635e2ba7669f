/*
 * Builds, on every call, a serializer for the VideoProcessor.None singleton, reaching internal
 * kotlinx.serialization APIs through the file-level suppressions.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(ExperimentalSerializationApi::class)

package co.torvavel.settings

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.ObjectSerializer
import kotlinx.serialization.json.JsonClassDiscriminator

object NoneSerializerInitializer : () -> KSerializer<VideoProcessor.None> {
  /**
   * The serial name and "processor" discriminator match the None entry built inside
   * VideoProcessorSerializerInitializer.
   */
  override fun invoke(): KSerializer<VideoProcessor.None> = ObjectSerializer(VideoProcessor.NAME_NONE, VideoProcessor.None, arrayOf<Annotation>(JsonClassDiscriminator("processor")))
}
