package co.torvavel.model.streaming

import kotlinx.serialization.json.JsonClassDiscriminator

// Runtime instance of the JsonClassDiscriminator annotation used by the
// serializer of `StreamingLayout.Default`.
internal class StreamingLayoutDefaultSerializerJsonClassDiscriminator(
    private val discriminatorValue: String
) : JsonClassDiscriminator {
    override fun discriminator(): String = discriminatorValue

    /**
     * Equal to any JsonClassDiscriminator with the same discriminator string, including instances
     * of other classes.
     */
    override fun equals(other: Any?): Boolean =
        other is JsonClassDiscriminator && discriminator() == other.discriminator() && true

    override fun annotationType(): Class<out Annotation> =
        JsonClassDiscriminator::class.java

    override fun toString(): String =
        "@kotlinx.serialization.json.JsonClassDiscriminator(discriminator=$discriminatorValue)"

    /**
     * Hash depends only on the discriminator, so objects that equals treats as equal hash alike.
     */
    override fun hashCode(): Int = 0x2a300764 xor discriminatorValue.hashCode()
}
