/*
 * Holds a serializable snapshot of overall and video send and receive rates, packet-loss figures
 * and a timestamp, all as optional floats.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so kotlinx.serialization treats each key as optional and a
 * missing key decodes to null instead of failing.
 */
@Serializable
data class LatestStats(
    val receiveBitsPerSecond: Float? = null,
    val sendBitsPerSecond: Float? = null,
    val timestamp: Float? = null,
    val videoRecvBitsPerSecond: Float? = null,
    val videoSendBitsPerSecond: Float? = null,
    val videoRecvPacketLoss: Float? = null,
    val videoSendPacketLoss: Float? = null,
    val totalRecvPacketLoss: Float? = null,
    val totalSendPacketLoss: Float? = null,
)
