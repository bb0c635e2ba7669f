package co.torvavel

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Keeps the label and locals for a suspended setAudioDevice so it resumes correctly.
 */
internal class SetAudioDeviceContinuation(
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
        // Null argument is ignored on resume; the saved state in this object drives the
        // continuation.
        return this.wrapper.setAudioDevice(null, this)
    }
}
