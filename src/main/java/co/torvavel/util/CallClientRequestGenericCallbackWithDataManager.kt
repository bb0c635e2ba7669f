/*
 * Matches asynchronous request results to their callers. makeRequest takes a fresh ID, stores a
 * listener under it when one is given, then runs the action with that ID; onCallbackReceived later
 * passes the JSON result to that listener.
 */
package co.torvavel.util

import co.torvavel.model.RequestId
import co.torvavel.model.RequestListener
import co.torvavel.model.RequestListenerWithData
import co.torvavel.model.RequestResultWithData
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import java.util.concurrent.atomic.AtomicLong

internal class CallClientRequestGenericCallbackWithDataManager {
    internal val json = Json {
        apply(JsonSettings.configure)
    }

    private val requestIdCounter = AtomicLong(0L)
    private val pendingCallbacks = HashMap<RequestId, (RequestResultWithData<JsonElement>) -> Unit>()

    fun <T> makeRequest(
        callback: RequestListenerWithData<T>?,
        serializer: KSerializer<T>,
        action: (RequestId) -> Unit
    ) {
        val id = RequestId(requestIdCounter.incrementAndGet())
        if (callback != null) {
            // The listener is registered before the action runs, so a result delivered during the
            // action still finds it.
            pendingCallbacks[id] = DecodingRequestResultListener(callback, this, serializer)
        }
        action(id)
    }

    fun makeRequest(callback: RequestListener?, action: (RequestId) -> Unit) {
        val id = RequestId(requestIdCounter.incrementAndGet())
        if (callback != null) {
            pendingCallbacks[id] = RequestResultAdapter(callback)
        }
        action(id)
    }

    fun onCallbackReceived(requestId: RequestId, requestResult: RequestResultWithData<JsonElement>) {
        // Removing before invoking makes each listener fire at most once; results for unknown IDs
        // are ignored.
        pendingCallbacks.remove(requestId)?.invoke(requestResult)
    }
}
