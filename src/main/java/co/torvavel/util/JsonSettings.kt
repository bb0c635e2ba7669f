package co.torvavel.util

import kotlinx.serialization.json.JsonBuilder

/**
 * The settings shared by the library's Json instances.
 */
internal object JsonSettings {
    /**
     * Defaults are not written, so an update sends only the fields that were given.
     */
    val configure: JsonBuilder.() -> Unit = {
        encodeDefaults = false
    }
}
