package co.torvavel.exception

/**
 * Exception thrown if an operation fails.
 * @property message Human-readable description of the error.
 */
class OperationFailedException(override val message: String) : Exception(message)
