package co.torvavel.model.streaming

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

/**
 * CompositionParamValue is a sealed interface type that represents
 * the possible types for composition param values. Param values are
 * passed to recording/streaming compositions and the param values can
 * be any of the following:
 * * [String]
 * * [Number]
 * * [Boolean]
 */
@Serializable(with = CompositionParamValueSerializer::class)
sealed interface CompositionParamValue {

    /**
     * String includes a [value] property that holds
     * a string value.
     */
    @Serializable
    @JvmInline
    value class String(val value: kotlin.String) : CompositionParamValue

    /**
     * Number includes a [value] property that holds
     * a double value.
     */
    @Serializable
    @JvmInline
    value class Number(val value: Double) : CompositionParamValue

    /**
     * Boolean includes a [value] property that holds
     * a boolean value.
     */
    @Serializable
    @JvmInline
    value class Boolean(val value: kotlin.Boolean) : CompositionParamValue
}
