package co.torvavel.model

import co.torvavel.exception.OperationFailedException

/**
 * Operation result with successful result value or a [RequestError] object in case there was an error performing the operation.
 *
 * @property error [RequestError] object
 * @property success Operation return value. Type is determined by the type of operation.
 */
public data class RequestResultWithData<E>(
    val error: RequestError? = null,
    val success: E? = null
) {

    /**
     * Checks if there was an error performing the operation
     */
    public val isError: Boolean
        get() {
            return error != null
        }

    /**
     * Returns success when non-null; otherwise throws using the error message, and a result with
     * neither set fails on the error!! check instead.
     */
    public fun getResultOrThrow() : E {
        return success ?: throw OperationFailedException(error!!.msg)
    }

    internal companion object {

        /**
         * Success stays null here, so isError is true and getResultOrThrow throws.
         */
        internal fun <E> forError(error: RequestError) =
            RequestResultWithData<E>(error = error)

        /**
         * A null success value passed here still makes getResultOrThrow fail.
         */
        internal fun <E> forSuccess(success: E) =
            RequestResultWithData(success = success)
    }
}
