package co.torvavel.exception

/**
 * Exception thrown when a value cannot be serialized.
 */
class UnsupportedSerializeException : Exception()
