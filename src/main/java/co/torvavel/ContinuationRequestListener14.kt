/*
 * Adapts a RequestListener callback to a coroutine: the delivered RequestResult resumes the stored
 * continuation as a successful Result.
 */
package co.torvavel

import co.torvavel.model.RequestListener
import co.torvavel.model.RequestResult
import kotlin.coroutines.Continuation

private class ContinuationRequestListener14(
    private val continuation: Continuation<RequestResult>
) : RequestListener {
    override fun onRequestResult(it: RequestResult) {
        continuation.resumeWith(Result.success(it))
    }
}
