package co.torvavel

import co.torvavel.model.MeetingToken
import co.torvavel.model.RequestId
import kotlin.jvm.internal.Ref

/**
 * Issues the join once a request id is assigned, reading the shared client settings ref at call
 * time.
 */
internal class JoinCallLambda(val callHandle: Long, val url: String, val token: MeetingToken?, val clientSettingsRef: Ref.ObjectRef<*>) : (RequestId) -> Unit {
    override fun invoke(request: RequestId) {
        // A null token object yields a null token rather than failing. The ref is read at invoke
        // time, so later writes are seen; a null or non-String element throws.
        nativeJoin(callHandle, request.id, url, token?.token, clientSettingsRef.element as String)
    }
}
