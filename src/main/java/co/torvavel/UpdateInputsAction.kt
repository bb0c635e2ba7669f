/*
 * Deferred request that sends the inputs string, tagged with the RequestId it receives, to
 * nativeUpdateInputs.
 */
package co.torvavel

import co.torvavel.model.RequestId

internal class UpdateInputsAction(
    private val client: CallClient,
    private val inputs: String,
) : ((RequestId) -> Unit) {
    override fun invoke(id: RequestId) {
        nativeUpdateInputs(client.requireNativePtr(), id.id, inputs)
    }
}
