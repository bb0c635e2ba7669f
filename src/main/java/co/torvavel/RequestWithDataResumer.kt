/*
 * Generic counterpart of the request resumers for requests that carry data: the
 * RequestResultWithData<T> passed to onRequestResult becomes the value the suspended coroutine
 * resumes with.
 */
package co.torvavel

import co.torvavel.model.RequestListenerWithData
import co.torvavel.model.RequestResultWithData
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class RequestWithDataResumer<T>(
    private val continuation: Continuation<RequestResultWithData<T>>
) : RequestListenerWithData<T> {
    override fun onRequestResult(it: RequestResultWithData<T>) {
        continuation.resume(it)
    }
}
