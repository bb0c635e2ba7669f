package co.torvavel

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Saves locals and label while updateCustomVideoTrack is suspended, letting it resume where it
 * stopped.
 */
internal class UpdateCustomVideoTrackContinuation(
    val wrapper: CallClientCoroutineWrapper,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    var savedWrapper: CallClientCoroutineWrapper? = null
    var savedName: String? = null
    var result: Any? = null
    var state = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Flag a resumed call for the suspend function's state machine
        this.state = this.state or Int.MIN_VALUE
        // The null arguments are placeholders; on re-entry the state machine reads saved fields
        // from this object instead.
        return this.wrapper.updateCustomVideoTrack(null, null, this)
    }
}
