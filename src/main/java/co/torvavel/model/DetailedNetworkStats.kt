/*
 * Serializable snapshot pairing latest stats with optional worst video packet-loss values, which
 * decode as null when absent.
 */
package co.torvavel.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DetailedNetworkStats(
    val latest: LatestStats,
    @SerialName("worstVideoRecvPacketLoss")
    val worstVideoReceivePacketLoss: Float? = null,
    val worstVideoSendPacketLoss: Float? = null
)
