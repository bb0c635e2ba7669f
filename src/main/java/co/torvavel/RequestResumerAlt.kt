/*
 * Turns a RequestListener callback into a coroutine resumption, resuming the stored continuation
 * with the RequestResult that onRequestResult receives.
 */
package co.torvavel

import co.torvavel.model.RequestListener
import co.torvavel.model.RequestResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class RequestResumerAlt(
    private val continuation: Continuation<RequestResult>
) : RequestListener {
    override fun onRequestResult(it: RequestResult) {
        continuation.resume(it)
    }
}
