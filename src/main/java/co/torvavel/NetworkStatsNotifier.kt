package co.torvavel

import co.torvavel.model.NetworkStats

/**
 * Captures one NetworkStats value and passes it to onNetworkStatsUpdated of the listener it is
 * invoked with.
 */
class NetworkStatsNotifier(private val stats: NetworkStats) :
    (CallClientListener) -> Unit {
    override fun invoke(listener: CallClientListener) {
        listener.onNetworkStatsUpdated(stats)
    }
}
