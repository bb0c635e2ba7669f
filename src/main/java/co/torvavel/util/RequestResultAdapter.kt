package co.torvavel.util

import co.torvavel.model.RequestListener
import co.torvavel.model.RequestResult
import co.torvavel.model.RequestResultWithData

/**
 * Adapts a [RequestListener] to a callback taking a [RequestResultWithData], passing on only
 * the error and ignoring the success data.
 */
internal class RequestResultAdapter(val listener: RequestListener) : (RequestResultWithData<*>) -> Unit{
    /**
     * Any success data is dropped; the listener only learns whether there was an error.
     */
    override fun invoke(requestResultWithData: RequestResultWithData<*>) {
        listener.onRequestResult(
            RequestResult(
                requestResultWithData.error
            )
        )
    }
}
