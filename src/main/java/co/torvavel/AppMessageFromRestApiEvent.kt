/*
 * Defers a message string for delivery to a listener's onAppMessageFromRestApi callback.
 */
package co.torvavel

internal class AppMessageFromRestApiEvent(
    private val message: String,
) : ((CallClientListener) -> Unit) {
    override fun invoke(listener: CallClientListener) {
        listener.onAppMessageFromRestApi(message)
    }
}
