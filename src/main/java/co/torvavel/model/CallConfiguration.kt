package co.torvavel.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlin.jvm.JvmInline

/**
 * The configuration of a call, kept as the whole JSON object it was given in.
 */
@Serializable
@JvmInline
value class CallConfiguration(val json: JsonObject)
