/*
 * Serializable holder of a single Long id, encodable with kotlinx.serialization.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
data class RequestId(
    val id: Long
)
