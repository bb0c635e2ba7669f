package co.torvavel.model

/**
 * Operation result with a [RequestError] object in case there was an error performing the operation.
 *
 * @property error [RequestError] object
 */
public data class RequestResult(
    val error: RequestError?
) {

    /**
     * Checks if there was an error performing the operation
     */
    public val isError: Boolean
        get() {
            return error != null
        }

    /**
     * Only builds a success value when there is no error; an error is carried over unchanged.
     */
    internal fun <E> mapSuccess(success: () -> E): RequestResultWithData<E> {
        val error = this.error
        return if (error != null) {
            RequestResultWithData.forError(error)
        } else {
            // The lambda runs only on success, so it may assume the operation worked.
            RequestResultWithData.forSuccess(success())
        }
    }
}
