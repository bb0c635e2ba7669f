/*
 * Wraps one token string in a serializable immutable value.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * Generated serializer encodes the property under the key token.
 */
@Serializable
data class MeetingToken(val token: String)
