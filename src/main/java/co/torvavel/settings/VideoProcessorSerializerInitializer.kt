/*
 * Builds the sealed-class serializer for VideoProcessor, so JSON decoding picks BackgroundBlur,
 * BackgroundImage or None from the "processor" field.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)

package co.torvavel.settings

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.internal.ObjectSerializer
import kotlinx.serialization.json.JsonClassDiscriminator

// Polymorphic serializer for VideoProcessor, discriminated by the "processor" key.
object VideoProcessorSerializerInitializer : () -> KSerializer<VideoProcessor> {
  /**
   * The class array and the serializer array are paired by index, so both must list the subclasses
   * in the same order; None uses an inline ObjectSerializer built as in NoneSerializerInitializer,
   * and a discriminator value outside the three serial names fails decoding.
   */
  override fun invoke() = SealedClassSerializer("co.torvavel.settings.VideoProcessor", VideoProcessor::class, arrayOf(VideoProcessor.BackgroundBlur::class, VideoProcessor.BackgroundImage::class, VideoProcessor.None::class), arrayOf(VideoProcessor.BackgroundBlur.serializer(), VideoProcessor.BackgroundImage.serializer(), ObjectSerializer(VideoProcessor.NAME_NONE, VideoProcessor.None, arrayOf<Annotation>(JsonClassDiscriminator("processor")))), arrayOf<Annotation>(JsonClassDiscriminator("processor")))
}
