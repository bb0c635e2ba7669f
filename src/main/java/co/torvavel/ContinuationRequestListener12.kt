/*
 * Bridges a request callback to a coroutine by resuming the stored continuation with the result it
 * is given.
 */
package co.torvavel

import co.torvavel.model.RequestListener
import co.torvavel.model.RequestResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ContinuationRequestListener12(
    val continuation: Continuation<RequestResult>
) : RequestListener {
    override fun onRequestResult(result: RequestResult) {
        continuation.resume(result)
    }

}
