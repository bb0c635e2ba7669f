package co.torvavel.util

import kotlinx.serialization.json.JsonElement

/**
 * An interface providing ability for a class to be serializable into a kotlinx JsonElement type
 */
fun interface CustomJsonSerialize {
    /**
     * May return null when there is nothing to serialize.
     */
    fun toJson(): JsonElement?
}
