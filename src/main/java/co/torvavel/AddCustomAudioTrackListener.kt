/*
 * Bridges a callback-style request to a suspended coroutine: the delivered RequestResult resumes
 * the stored continuation, which may be resumed only once.
 */
package co.torvavel

import co.torvavel.model.RequestListener
import co.torvavel.model.RequestResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class AddCustomAudioTrackListener(
    private val continuation: Continuation<RequestResult>,
) : RequestListener {
    override fun onRequestResult(result: RequestResult) {
        continuation.resume(result)
    }
}
