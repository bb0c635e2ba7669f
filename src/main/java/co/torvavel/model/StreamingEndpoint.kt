/*
 * Serializable value that pairs an endpoint name and type with an integer config.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
data class StreamingEndpoint(
    val name: String,
    val type: StreamingEndpointType,
    val config: Int
)
