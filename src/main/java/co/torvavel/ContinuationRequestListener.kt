/*
 * Resumes a suspended coroutine with the request result that this listener receives through its
 * callback.
 */
package co.torvavel

import co.torvavel.model.RequestListener
import co.torvavel.model.RequestResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ContinuationRequestListener(private val continuation: Continuation<RequestResult>) : RequestListener {
    override fun onRequestResult(result: RequestResult) {
        // The callback must fire at most once, because standard continuations throw when resumed
        // twice.
        continuation.resume(result)
    }
}
