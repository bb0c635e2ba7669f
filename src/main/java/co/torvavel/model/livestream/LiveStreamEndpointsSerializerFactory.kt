/*
 * Builds a kotlinx.serialization sealed-class serializer for LiveStreamEndpoints that covers the
 * Preconfigured and RTMPUrls subclasses. Callers reach it through the companion instance and
 * invoke it like a function. The file-level opt-ins and suppressions let it call the library's
 * internal SealedClassSerializer constructor.
 */
@file:OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package co.torvavel.model.livestream

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Builds the sealed-class serializer for [LiveStreamEndpoints], whose subclasses are told apart
 * by the "preset" class discriminator.
 */
class LiveStreamEndpointsSerializerFactory {
    companion object {
        val instance = LiveStreamEndpointsSerializerFactory()
    }

    private fun createSerializer() = LiveStreamEndpoints::class.run {
        // The subclass array and the serializer array pair up by position, so a new subtype needs
        // entries at the same index in both. The JsonClassDiscriminator annotation makes Json read
        // and write the "preset" key instead of its default "type".
        SealedClassSerializer(
            "co.torvavel.model.livestream.LiveStreamEndpoints",
            LiveStreamEndpoints::class,
            arrayOf(
                LiveStreamEndpoints.Preconfigured::class,
                LiveStreamEndpoints.RTMPUrls::class
            ),
            arrayOf(
                LiveStreamEndpoints.Preconfigured.serializer(),
                LiveStreamEndpoints.RTMPUrls.serializer(),
            ),
            arrayOf(
                JsonClassDiscriminator("preset")
            )
        )
    }

    /**
     * Each invocation constructs a fresh serializer; nothing is cached between calls.
     */
    operator fun invoke() = createSerializer()
}
