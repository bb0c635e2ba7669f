package co.torvavel.exception

/**
 * Exception thrown if the call client fails with an unknown error.
 */
class UnknownCallClientError : Exception()
