/*
 * Hands a request result to a suspended coroutine by resuming its stored continuation with that
 * result.
 */
package co.torvavel

import co.torvavel.model.RequestListener
import co.torvavel.model.RequestResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ResumeOnRequestResultListenerTwo(
	private val continuation: Continuation<RequestResult>
) : RequestListener {
	override fun onRequestResult(it: RequestResult) {
		continuation.resume(it)
	}
}
