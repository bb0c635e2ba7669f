/*
 * Turns settings `Update` values into serialized form and back. `serialize` dispatches on the
 * runtime kind of the value: state markers become fixed strings or booleans, the large settings
 * objects use their generated serializers, the enum constants become lowercase strings, and the
 * single-value wrappers write their inner value or null. Anything left over is written with a
 * serializer found at run time. `deserialize` hands everything to `dataSerializer` except a
 * polymorphic `StateBoolean`, which it reads back as a plain boolean.
 */
package co.torvavel.util

import co.torvavel.settings.AudioMediaTrackSettingsUpdate
import co.torvavel.settings.AudioSendQuality
import co.torvavel.settings.AudioSendSettingsUpdate
import co.torvavel.settings.BitRate
import co.torvavel.settings.CameraInputSettingsUpdate
import co.torvavel.settings.CameraPublishingSettingsUpdate
import co.torvavel.settings.ChannelConfigUpdate
import co.torvavel.settings.Device
import co.torvavel.settings.Disable
import co.torvavel.settings.Enable
import co.torvavel.settings.FacingModeUpdate
import co.torvavel.settings.FrameRate
import co.torvavel.settings.FromDefaults
import co.torvavel.settings.Height
import co.torvavel.settings.InputSettingsUpdate
import co.torvavel.settings.MicrophoneInputSettingsUpdate
import co.torvavel.settings.MicrophonePublishingSettingsUpdate
import co.torvavel.settings.PublishingSettingsUpdate
import co.torvavel.settings.Scale
import co.torvavel.settings.StateBoolean
import co.torvavel.settings.Torch
import co.torvavel.settings.Update
import co.torvavel.settings.VideoEncodingSettingsUpdate
import co.torvavel.settings.VideoEncodingsSettingsUpdate
import co.torvavel.settings.VideoMaxQualityUpdate
import co.torvavel.settings.VideoMediaTrackSettingsUpdate
import co.torvavel.settings.VideoSendSettingsUpdate
import co.torvavel.settings.Width
import co.torvavel.settings.ZoomRatio
import co.torvavel.settings.subscription.Staged
import co.torvavel.settings.subscription.Subscribed
import co.torvavel.settings.subscription.Unsubscribed

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.serializerOrNull

/**
 * Encodes an object which implements the [Update] interface.
 * Special states are written as strings or booleans, known settings updates through their own
 * serializers, and anything else through a serializer looked up at run time.
 * Decoding goes through [dataSerializer], except for [StateBoolean] values which are read as booleans.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
class UpdateSerializer<T: Update<T>>(
    val dataSerializer: KSerializer<T>
) : KSerializer<Update<T>> {

    /**
     * The descriptor is borrowed from `dataSerializer`, so the format sees the shape of `T` even
     * when `serialize` writes a bare string, boolean or null instead.
     */
    override val descriptor: SerialDescriptor
        get() = dataSerializer.descriptor

    /**
     * Decoding adds nothing beyond `dataSerializer` except in the one boolean case tested next.
     */
    override fun deserialize(decoder: Decoder): Update<T> {
        // The boolean path runs only when both conditions hold: the serializer is a
        // `PolymorphicSerializer` and its base class is exactly `StateBoolean`. A non-polymorphic
        // serializer, or a polymorphic one for any other base, takes the delegate path.
        if (!(dataSerializer is PolymorphicSerializer<T> && dataSerializer.baseClass == StateBoolean::class)) {
            return decoder.decodeSerializableValue(dataSerializer)
        }
        // We have a boolean value
        return if (decoder.decodeBoolean()) {
            // A decoded true maps to `Enable`, mirroring `serialize`, which writes `Enable` as
            // true.
            Enable()
        } else {
            // A decoded false maps to `Disable`, so the boolean round-trips either way.
            Disable()
        }
    }

    /**
     * The branches are checked top to bottom and the first match wins. A value that implements
     * `CustomJsonSerialize` and is also one of the large settings types is therefore written
     * through `toJson`, not through its generated serializer.
     */
    override fun serialize(encoder: Encoder, value: Update<T>) {
        // When `toJson` returns null, `JsonNull` is written. The enum-constant branch matches by
        // equality rather than `is`. It writes the constant's `toString` in lowercase, so with the
        // default enum `toString`, `ChannelConfigUpdate.stereo` becomes "stereo".
        when (value) {
            // Special states
            is FromDefaults -> encoder.encodeString(DailyConstants.FROM_DEFAULTS)
            // Handle boolean
            is Disable -> encoder.encodeBoolean(false)
            is Enable -> encoder.encodeBoolean(true)
            is Subscribed -> encoder.encodeString(DailyConstants.SUBSCRIBED)
            is Staged -> encoder.encodeString(DailyConstants.STAGED)
            is Unsubscribed -> encoder.encodeString(DailyConstants.UNSUBSCRIBED)
            is CustomJsonSerialize -> JsonElement.serializer().serialize(encoder, value.toJson() ?: JsonNull)

            // The big elements
            is AudioMediaTrackSettingsUpdate -> AudioMediaTrackSettingsUpdate.serializer().serialize(encoder, value)
            is AudioSendSettingsUpdate -> AudioSendSettingsUpdate.serializer().serialize(encoder, value)
            is CameraInputSettingsUpdate -> CameraInputSettingsUpdate.serializer().serialize(encoder, value)
            is CameraPublishingSettingsUpdate -> CameraPublishingSettingsUpdate.serializer().serialize(encoder, value)
            is InputSettingsUpdate -> InputSettingsUpdate.serializer().serialize(encoder, value)
            is MicrophoneInputSettingsUpdate -> MicrophoneInputSettingsUpdate.serializer().serialize(encoder, value)
            is MicrophonePublishingSettingsUpdate -> MicrophonePublishingSettingsUpdate.serializer().serialize(encoder, value)
            is PublishingSettingsUpdate -> PublishingSettingsUpdate.serializer().serialize(encoder, value)
            is VideoMediaTrackSettingsUpdate -> VideoMediaTrackSettingsUpdate.serializer().serialize(encoder, value)
            is VideoSendSettingsUpdate -> VideoSendSettingsUpdate.serializer().serialize(encoder, value)
            is VideoEncodingSettingsUpdate -> VideoEncodingSettingsUpdate.serializer().serialize(encoder, value)

            // The simple enum values
            ChannelConfigUpdate.mono, ChannelConfigUpdate.stereo, FacingModeUpdate.user, FacingModeUpdate.environment,
            AudioSendQuality.speech, AudioSendQuality.music, VideoMaxQualityUpdate.low, VideoMaxQualityUpdate.medium,
            VideoMaxQualityUpdate.high -> encoder.encodeString(value.toString().lowercase())

            is VideoEncodingsSettingsUpdate -> MapSerializer(
                VideoMaxQualityUpdate.serializer(), VideoEncodingSettingsUpdate.serializer()
            ).serialize(encoder, value.settings)
            is Scale -> {
                // A null scale is written as null; the same holds for each nullable wrapper below.
                value.scale?.let {
                    // The scale is narrowed to `Float` before writing, so a `Double` such as 0.1
                    // is emitted with `Float` precision.
                    Float.serializer().serialize(encoder, it.toFloat())
                } ?: encoder.encodeNull()
            }
            is Width -> {
                value.width?.let {
                    // If `width` holds a fractional number, `toInt` truncates it toward zero;
                    // 640.9 would be written as 640.
                    Int.serializer().serialize(encoder, it.toInt())
                } ?: encoder.encodeNull()
            }
            is Device -> {
                value.id?.let {
                    // The device id is written as a plain string, not as an object.
                    encoder.encodeString(it)
                } ?: encoder.encodeNull()
            }
            is BitRate -> {
                value.bitRate?.let {
                    // The bit rate goes through the same `toInt` conversion, so it is written as a
                    // 32-bit integer.
                    Int.serializer().serialize(encoder, it.toInt())
                } ?: encoder.encodeNull()
            }
            is FrameRate -> {
                value.frameRate?.let {
                    // If `frameRate` holds a fractional number, it is truncated; 29.97 would be
                    // written as 29.
                    Int.serializer().serialize(encoder, it.toInt())
                } ?: encoder.encodeNull()
            }
            is Height -> {
                value.height?.let {
                    // Height follows the same integer conversion as width.
                    Int.serializer().serialize(encoder, it.toInt())
                } ?: encoder.encodeNull()
            }
            is Torch -> {
                value.torch?.let {
                    // The torch flag is written as a bare boolean, with null meaning no value was
                    // set.
                    Boolean.serializer().serialize(encoder, it)
                } ?: encoder.encodeNull()
            }
            is ZoomRatio -> {
                value.zoomRatio?.let {
                    // The zoom ratio is widened or kept as `Double`, so no precision is lost here.
                    Double.serializer().serialize(encoder, it.toDouble())
                } ?: encoder.encodeNull()
            }
            else -> {
                // `serializerOrNull` returns a serializer typed for an unknown subtype of `Any`.
                // The unchecked cast lets it accept `value`, whose static type is `Update<T>`.
                @Suppress("UNCHECKED_CAST")
                val serializer =
                    value::class.serializerOrNull() as KSerializer<Any>?
                if (serializer != null) {
                    // When no serializer exists for the runtime class, the method returns without
                    // writing anything for this value.
                    serializer.serialize(encoder, value)
                }
            }
        }
    }
}
