/*
 * Connects a callback-style request listener to a coroutine by resuming the stored continuation
 * with the delivered result.
 */
package co.torvavel

import co.torvavel.model.RequestListener
import co.torvavel.model.RequestResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ContinuationRequestListener10(private val continuation: Continuation<RequestResult>) : RequestListener {
    override fun onRequestResult(result: RequestResult) {
        // A second delivery would resume the continuation again, and standard continuations throw
        // on that.
        continuation.resume(result)
    }
}
