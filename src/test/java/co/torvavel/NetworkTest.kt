/*
 * A joined client gets the network quality and connection changes that the engine reports. After
 * the main looper is idled, they reach the listeners as networkStats and networkConnection events,
 * and getNetworkStats() returns the stats last delivered.
 */
package co.torvavel

import co.torvavel.model.NetworkConnectionEventType
import co.torvavel.model.NetworkConnectionStatusUpdate
import co.torvavel.model.NetworkConnectionType
import co.torvavel.model.NetworkStats
import co.torvavel.model.Threshold
import engine.Engine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 19: network quality and connection changes raised by the engine reach the listeners and the getter. */
@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private val url = "https://calls.example/network"

    @Test
    fun networkStatsAndConnectionChangesReachTheListeners() {
        val (client, heard) = joinedClient(url)
        // No stats exist before the first report.
        assertNull(client.getNetworkStats())
        Engine.reportNetworkStats(client, 80, "low", mapOf("videoRecvPacketLoss" to 0.05, "receiveBitsPerSecond" to 900_000))
        Engine.reportNetworkConnection(client, "sfu", "interrupted")
        idle()

        val stats = heard.of("networkStats").single()[0] as NetworkStats
        assertEquals(80, stats.quality)
        assertEquals(Threshold.low, stats.threshold)
        // The integer 900_000 sent for receiveBitsPerSecond comes back as the float 900000.
        assertEquals(900_000f, stats.stats.latest.receiveBitsPerSecond)
        assertEquals(stats, client.getNetworkStats())
        assertEquals(listOf(listOf(NetworkConnectionStatusUpdate(NetworkConnectionType.sfu, NetworkConnectionEventType.interrupted))),
            heard.of("networkConnection"))
        client.release()
    }

    @Test
    fun theLastStatsCarryThePreviousThresholdAndTheWorstLoss() {
        val (client, _) = joinedClient(url)
        Engine.reportNetworkStats(client, 100, "good", mapOf("videoRecvPacketLoss" to 0.25, "videoSendPacketLoss" to 0.0))
        // Traced: a threshold of good, then veryLow, leaves good as the previous one. The latest
        // receive loss is the second report's 0.125, while the worst losses are the highest seen
        // in either report: 0.25 received and 0.5 sent.
        Engine.reportNetworkStats(client, 20, "veryLow", mapOf("videoRecvPacketLoss" to 0.125, "videoSendPacketLoss" to 0.5))
        idle()

        val stats = client.getNetworkStats()!!
        assertEquals(Threshold.veryLow, stats.threshold)
        assertEquals(Threshold.good, stats.previousThreshold)
        assertEquals(0.125f, stats.stats.latest.videoRecvPacketLoss)
        assertEquals(0.25f, stats.stats.worstVideoReceivePacketLoss)
        assertEquals(0.5f, stats.stats.worstVideoSendPacketLoss)
        client.release()
    }
}
