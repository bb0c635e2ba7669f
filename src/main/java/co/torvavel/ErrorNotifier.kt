/*
 * Passes a stored error message to each listener it is applied to through onError.
 */
package co.torvavel

internal class ErrorNotifier(
    val message: String
) : (CallClientListener) -> Unit {
    override fun invoke(listener: CallClientListener) {
        listener.onError(message)
    }
}
