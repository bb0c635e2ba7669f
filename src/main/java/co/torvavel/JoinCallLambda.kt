package co.torvavel

import co.torvavel.model.MeetingToken
import co.torvavel.model.RequestId
import kotlin.jvm.internal.Ref

/**
 * Issues the join once a request id is assigned, reading the shared ref at call time.
 */
internal class JoinCallLambda(val callHandle: Long, val meetingId: String, val token: MeetingToken?, val tokenRef: Ref.ObjectRef<*>) : (RequestId) -> Unit {
    override fun invoke(request: RequestId) {
        val requestId = request.id
        // A null token object yields a null token rather than failing.
        val token = this.token?.token
        // The ref is read at invoke time, so later writes are seen; a null or non-String element
        // throws.
        val tokenValue = this.tokenRef.element as String
        nativeJoin(this.callHandle, requestId, this.meetingId, token, tokenValue)
    }
}
