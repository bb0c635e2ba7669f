/*
 * Captures one audio level and passes it to whichever CallClientListener it is invoked with.
 */
package co.torvavel

private class LocalAudioLevelNotifier(private val level: Float) : (CallClientListener) -> Unit {
    override fun invoke(listener: CallClientListener) {
        listener.onLocalAudioLevel(level)
    }
}
