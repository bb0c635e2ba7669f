package co.torvavel

import co.torvavel.settings.Update
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Saves locals and label, including the pending update, while updatePublishing is suspended.
 */
internal class UpdatePublishingContinuation(
    val wrapper: CallClientCoroutineWrapper, continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    /**
     * Holds the update across suspension so it survives until the call resumes.
     */
    var update: Update? = null
    var savedWrapper: CallClientCoroutineWrapper? = null
    var savedName: String? = null
    var result: Any? = null
    var state = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Flag a resumed call for the suspend function's state machine
        this.state = this.state or Int.MIN_VALUE
        // Null is passed because the pending update is read back from this object.
        return this.wrapper.updatePublishing(null, this)
    }
}
