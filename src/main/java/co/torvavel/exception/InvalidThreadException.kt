/*
 * Defines the unchecked error raised when a call comes from a thread other than the main or
 * Handler thread.
 */
package co.torvavel.exception

class InvalidThreadException :
    RuntimeException(
        "This function must be invoked from the main thread, or, if a Handler was provided " +
            "during construction, from the thread associated with that Handler.",
    )
