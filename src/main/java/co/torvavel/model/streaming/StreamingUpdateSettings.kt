/*
 * Serializable settings update that carries only an optional layout, assembled with a chaining
 * builder.
 */
package co.torvavel.model.streaming

import kotlinx.serialization.Serializable

@Serializable
data class StreamingUpdateSettings(
    val layout: StreamingLayout? = null
) {
    class Builder {
        private var layout: StreamingLayout? = null

        fun withLayout(value: StreamingLayout) = apply { this.layout = value }

        /**
         * An unset layout stays null.
         */
        fun build() = StreamingUpdateSettings(layout = this.layout)
    }
}
