/*
 * Generic counterpart of the plain request listener: the callback's typed result, with its data,
 * resumes a suspended coroutine.
 */
package co.torvavel

import co.torvavel.model.RequestListenerWithData
import co.torvavel.model.RequestResultWithData
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * T ties the continuation's result type to the listener's, so the payload type carries through
 * unchanged.
 */
internal class ContinuationWithDataRequestListener<T>(private val continuation: Continuation<RequestResultWithData<T>>) : RequestListenerWithData<T> {
    override fun onRequestResult(result: RequestResultWithData<T>) {
        // Resuming a second time throws, so each instance handles one result.
        continuation.resume(result)
    }
}
