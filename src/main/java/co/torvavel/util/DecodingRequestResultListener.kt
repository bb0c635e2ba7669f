package co.torvavel.util

import co.torvavel.model.RequestListenerWithData
import co.torvavel.model.RequestResultWithData

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonElement

/**
 * Passes a [RequestResultWithData] on to a [RequestListenerWithData], first decoding the JSON
 * success data with the [CallClientRequestGenericCallbackWithDataManager]'s Json instance and
 * the given serializer.
 */
internal class DecodingRequestResultListener<T>(
    private val listener: RequestListenerWithData<T>,
    val manager: CallClientRequestGenericCallbackWithDataManager,
    val serializer: KSerializer<T>
) : (RequestResultWithData<*>) -> Unit {
    /**
     * The error is passed through unchanged; only non-null success data is decoded.
     */
    override fun invoke(requestResultWithData: RequestResultWithData<*>) {
        listener.onRequestResult(
            RequestResultWithData(
                requestResultWithData.error,
                requestResultWithData.success?.let {
                    // The success data must already be a JsonElement, otherwise the cast throws
                    // before decoding starts. A decoding failure also throws here, so the listener
                    // is not called.
                    manager.json.decodeFromJsonElement(
                        deserializer = serializer,
                        element = it as JsonElement
                    )
                }
            )
        )
    }
}
