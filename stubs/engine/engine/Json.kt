// Plain stand-in for the native call engine and its call server: JSON helpers, the merge of
// update forms and the engine's default settings.
package engine

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull

/** A request the engine refuses; its message becomes the request's `requestError.msg`. */
internal class Refused(message: String) : Exception(message)

internal fun fail(message: String): Nothing = throw Refused(message)

/** Builds a JSON object; null values are left out (pass JsonNull for an explicit null). */
internal fun obj(vararg fields: Pair<String, Any?>) =
    JsonObject(fields.filter { it.second != null }.associate { (k, v) -> k to toJsonElement(v) })

internal fun toJsonElement(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to toJsonElement(it.value) })
    is Iterable<*> -> JsonArray(v.map(::toJsonElement))
    else -> throw IllegalArgumentException("not JSON: $v")
}

internal fun JsonObject.objectAt(key: String) = this[key] as? JsonObject ?: JsonObject(emptyMap())
internal fun JsonObject.bool(key: String) = (this[key] as? JsonPrimitive)?.takeIf { !it.isString }?.booleanOrNull == true
internal fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content
internal fun JsonObject.num(key: String) = (this[key] as? JsonPrimitive)?.takeIf { !it.isString }?.doubleOrNull
internal fun JsonObject.with(key: String, value: Any?) =
    JsonObject(if (value == null) this - key else this + (key to toJsonElement(value)))

internal fun parse(text: String, what: String): JsonElement = try {
    Json.parseToJsonElement(text)
} catch (e: SerializationException) {
    fail("malformed $what: $text")
}

internal fun parseObject(text: String?, what: String) =
    text?.let { parse(it, what) as? JsonObject ?: fail("malformed $what: $it") } ?: JsonObject(emptyMap())

private val subscriptionStates = setOf("subscribed", "staged", "unsubscribed")

/**
 * Merges an update, as the project's UpdateSerializer writes it, into a state: objects key by key,
 * "fromDefaults" or null restores [default] (a null default removes the key), a boolean given for an object sets its
 * isEnabled/isPublishing flag, a subscription state sets every subscriptionState below, an audio
 * preset sets the channel config, and anything else replaces the value. A video processor (an
 * object carrying its "processor" name) replaces the whole processor.
 */
internal fun merge(state: JsonElement?, update: JsonElement, default: JsonElement?): JsonElement? = when {
    update is JsonNull || update is JsonPrimitive && update.isString && update.content == "fromDefaults" -> default
    state is JsonObject && update is JsonObject && update["processor"] !is JsonPrimitive -> {
        val merged = state.toMutableMap()
        for ((key, value) in update) {
            val keyDefault = (default as? JsonObject)?.get(key)
            merge(state[key] ?: keyDefault, value, keyDefault)?.let { merged[key] = it } ?: merged.remove(key)
        }
        JsonObject(merged)
    }
    state is JsonObject && update is JsonPrimitive && !update.isString && update.booleanOrNull != null ->
        state.with(if ("isPublishing" in state) "isPublishing" else "isEnabled", update)
    state is JsonObject && update is JsonPrimitive && update.content in subscriptionStates ->
        withSubscriptionState(state, update)
    state is JsonObject && update is JsonPrimitive && update.content in setOf("speech", "music") ->
        state.with("channelConfig", if (update.content == "music") "stereo" else "mono")
    else -> update
}

private fun withSubscriptionState(state: JsonObject, value: JsonPrimitive): JsonObject =
    if ("subscriptionState" in state) state.with("subscriptionState", value)
    else JsonObject(state.mapValues { (_, v) -> if (v is JsonObject) withSubscriptionState(v, value) else v })

internal val VIDEO_SEND_SETTINGS = obj(
    "maxQuality" to "high",
    "encodings" to obj(
        "low" to obj("maxBitrate" to 80_000, "maxFramerate" to 10.0, "scaleResolutionDownBy" to 4.0),
        "medium" to obj("maxBitrate" to 300_000, "maxFramerate" to 15.0, "scaleResolutionDownBy" to 2.0),
        "high" to obj("maxBitrate" to 1_200_000, "maxFramerate" to 30.0, "scaleResolutionDownBy" to 1.0),
    ),
    "preferredCodec" to "VP8",
    "allowAdaptiveLayers" to false,
)
internal val AUDIO_SEND_SETTINGS = obj("channelConfig" to "mono")

internal val DEFAULT_INPUTS = obj(
    "camera" to obj(
        "isEnabled" to false,
        "settings" to obj(
            "width" to 1280, "height" to 720, "frameRate" to 30, "facingMode" to "user",
            "torch" to false, "zoom" to 1.0, "processor" to obj("processor" to "none"),
        ),
    ),
    "microphone" to obj("isEnabled" to false, "settings" to obj()),
    "customVideo" to obj(),
    "customAudio" to obj(),
    "screenVideo" to obj("isEnabled" to false),
)

internal val DEFAULT_PUBLISHING = obj(
    "camera" to obj("isPublishing" to true, "sendSettings" to VIDEO_SEND_SETTINGS),
    "microphone" to obj("isPublishing" to true, "sendSettings" to AUDIO_SEND_SETTINGS),
    "customVideo" to obj(),
    "customAudio" to obj(),
    "screenVideo" to obj("isPublishing" to true, "sendSettings" to VIDEO_SEND_SETTINGS),
)

/** Custom tracks are added unpublished; the client publishes them by name. */
internal fun customPublishing(video: Boolean) =
    obj("isPublishing" to false, "sendSettings" to if (video) VIDEO_SEND_SETTINGS else AUDIO_SEND_SETTINGS)

private val SUBSCRIBED_VIDEO = obj("subscriptionState" to "subscribed", "receiveSettings" to obj("maxQuality" to "high"))
private val SUBSCRIBED_AUDIO = obj("subscriptionState" to "subscribed")

internal val DEFAULT_MEDIA_SUBSCRIPTION = obj(
    "microphone" to SUBSCRIBED_AUDIO,
    "camera" to SUBSCRIBED_VIDEO,
    "screenAudio" to SUBSCRIBED_AUDIO,
    "screenVideo" to SUBSCRIBED_VIDEO,
    "customAudio" to obj(),
    "customVideo" to obj(),
)

internal val SEND_KINDS = listOf("camera", "microphone", "screenVideo", "screenAudio", "customVideo", "customAudio")

internal fun defaultPermissions(owner: Boolean) = obj(
    "hasPresence" to true,
    "canSend" to SEND_KINDS,
    "canAdmin" to if (owner) listOf("participants", "streaming", "transcription") else emptyList(),
    "canReceive" to obj(
        "base" to obj(
            "camera" to true, "microphone" to true, "screenVideo" to true, "screenAudio" to true,
            "customVideo" to obj("*" to true), "customAudio" to obj("*" to true),
        ),
    ),
)
