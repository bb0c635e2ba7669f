package co.torvavel.event

import co.torvavel.model.DetailedNetworkStats
import co.torvavel.model.NetworkConnectionEventType
import co.torvavel.model.NetworkConnectionStatusUpdate
import co.torvavel.model.NetworkConnectionType
import co.torvavel.model.NetworkStats
import co.torvavel.model.Threshold
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@JsonClassDiscriminator("action")
sealed class DailyEventBase {

    /**
     * Each event turns its decoded fields into a model object and hands it to the matching visitor
     * callback.
     */
    abstract fun visit(visitor: DailyEventVisitor)

    @Serializable
    @SerialName("network-connection-status-updated")
    data class NetworkConnectionStatusUpdated(
        /**
         * The type of connection used by the local peer.
         */
        val connection: NetworkConnectionType,
        /**
         * Type of the network status update event.
         */
        val event: NetworkConnectionEventType,
    ) : DailyEventBase() {

        override fun visit(visitor: DailyEventVisitor) {
            val status = NetworkConnectionStatusUpdate(connection, event)
            visitor.onNetworkConnectionStatusUpdated(status)
        }
    }

    /**
     * previousThreshold defaults to null, so a payload without that field still decodes and
     * reaches the visitor with null.
     */
    @Serializable
    @SerialName("network-stats-updated")
    data class NetworkStatsUpdated(
        /**
         * Detailed network statistics.
         */
        var stats: DetailedNetworkStats,
        /**
         * The current network quality.
         */
        var quality: Int,
        /**
         * Threshold describing the current network conditions.
         */
        var threshold: Threshold,
        var previousThreshold: Threshold? = null,
    ) : DailyEventBase() {

        override fun visit(visitor: DailyEventVisitor) {
            val status = NetworkStats(stats, quality, threshold, previousThreshold)
            visitor.onNetworkStatsUpdated(status)
        }
    }

}
