/*
 * Bridges a callback that carries typed data to a coroutine, resuming the continuation with the
 * whole result, including its data of type T.
 */
package co.torvavel

import co.torvavel.model.RequestListenerWithData
import co.torvavel.model.RequestResultWithData
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ContinuationRequestWithDataListener<T>(
    private val continuation: Continuation<RequestResultWithData<T>>
) : RequestListenerWithData<T> {
    override fun onRequestResult(result: RequestResultWithData<T>) = continuation.resume(result)
}
