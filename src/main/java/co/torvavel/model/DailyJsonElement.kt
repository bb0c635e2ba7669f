/*
 * Models a JSON value as one of six variants: string, number, boolean, null, array or object.
 * Null, Array and Object name their own serializers, which send nested values back through
 * DailyJsonElement.serializer().
 */
package co.torvavel.model

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

/** A type for a number of known JSON types. */
@Serializable(with = DailyJsonElementSerializer::class)
sealed interface DailyJsonElement {
    /**
     * Inside this interface the variant names hide the built-in String and Boolean types, so
     * payloads name them as kotlin.String and kotlin.Boolean.
     */
    @Serializable
    @JvmInline
    value class String(val value: kotlin.String) : DailyJsonElement

    @Serializable
    @JvmInline
    value class Number(val value: Double) : DailyJsonElement

    @Serializable
    @JvmInline
    value class Boolean(val value: kotlin.Boolean) : DailyJsonElement

    /**
     * A singleton, since a JSON null carries no value.
     */
    @Serializable(with = DailyJsonElementNullSerializer::class)
    object Null : DailyJsonElement

    @Serializable(with = DailyJsonElementArraySerializer::class)
    @JvmInline
    value class Array(val value: List<DailyJsonElement>) : DailyJsonElement

    @Serializable(with = DailyJsonElementObjectSerializer::class)
    @JvmInline
    value class Object(val value: Map<kotlin.String, DailyJsonElement>) : DailyJsonElement
}
