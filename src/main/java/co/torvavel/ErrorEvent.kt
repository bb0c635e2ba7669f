/*
 * Carries an error string to a listener's onError each time it is invoked.
 */
package co.torvavel

internal class ErrorEvent(
    private val error: String,
) : ((CallClientListener) -> Unit) {
    override fun invoke(listener: CallClientListener) {
        listener.onError(error)
    }
}
