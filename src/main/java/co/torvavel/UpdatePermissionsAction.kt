/*
 * Deferred request that passes the permissions string and the received request id to
 * nativeUpdatePermissions via the client's native pointer.
 */
package co.torvavel

import co.torvavel.model.RequestId

internal class UpdatePermissionsAction(
    private val client: CallClient,
    private val permissions: String,
) : ((RequestId) -> Unit) {
    override fun invoke(id: RequestId) {
        nativeUpdatePermissions(client.requireNativePtr(), id.id, permissions)
    }
}
