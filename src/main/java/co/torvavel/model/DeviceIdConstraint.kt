/*
 * Serializable constraint holding an optional exact device id, which is null when omitted.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceIdConstraint(
    val exact: String? = null
)
