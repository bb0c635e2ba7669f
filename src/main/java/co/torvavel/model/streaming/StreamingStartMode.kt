package co.torvavel.model.streaming

/**
 * Whether starting a stream may replace one that is already running.
 */
enum class StreamingStartMode {
    /**
     * Unlike the model enums here, this one has no serialization annotation.
     */
    onlyIfNotAlreadyStreaming,
    forceNew
}
