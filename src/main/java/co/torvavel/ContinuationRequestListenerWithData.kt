/*
 * Generic bridge from RequestListenerWithData callbacks to coroutines: the delivered
 * RequestResultWithData<T> resumes the stored continuation unchanged and becomes the awaiting
 * caller's result, so it may be delivered only once.
 */
package co.torvavel

import co.torvavel.model.RequestListenerWithData
import co.torvavel.model.RequestResultWithData
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ContinuationRequestListenerWithData<T>(
    private val continuation: Continuation<RequestResultWithData<T>>,
) : RequestListenerWithData<T> {
    override fun onRequestResult(data: RequestResultWithData<T>) {
        continuation.resume(data)
    }
}
