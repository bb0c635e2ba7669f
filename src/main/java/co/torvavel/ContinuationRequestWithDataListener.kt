package co.torvavel

import co.torvavel.model.RequestListenerWithData
import co.torvavel.model.RequestResultWithData
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes the waiting coroutine with a result that carries data; only the first result may arrive.
 */
internal class ContinuationRequestWithDataListener(
    private val continuation: Continuation<RequestResultWithData>
) : RequestListenerWithData {
    override fun onRequestResult(result: RequestResultWithData) = continuation.resume(result)
}
