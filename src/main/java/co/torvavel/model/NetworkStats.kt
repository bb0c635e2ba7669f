/*
 * Serializable stats snapshot; previousThreshold is optional and decodes as null when absent.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
data class NetworkStats(
    val stats: DetailedNetworkStats,
    val quality: Int,
    val threshold: Threshold,
    val previousThreshold: Threshold? = null,
)
