/*
 * Carries an error message; RequestResult and RequestResultWithData count a non-null one as a
 * failure.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
public data class RequestError(
    val msg: String
)
