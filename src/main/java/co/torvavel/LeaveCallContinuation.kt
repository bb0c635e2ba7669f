package co.torvavel

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Holds the saved locals and label for the suspended leave call between resumptions.
 */
internal class LeaveCallContinuation(
    val wrapper: CallClientCoroutineWrapper, continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    var savedWrapper: CallClientCoroutineWrapper? = null
    var savedName: String? = null
    var result: Any? = null
    var state = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // The raw Result is stored unchecked; the state machine unwraps it on re-entry.
        this.result = result
        // Flag a resumed call for the suspend function's state machine
        this.state = this.state or Int.MIN_VALUE
        // Re-enters leave with this same object so it resumes instead of starting fresh.
        return this.wrapper.leave(this)
    }
}
