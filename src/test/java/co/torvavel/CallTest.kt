/*
 * Covers joining and leaving through the listener-based client and through its coroutine wrapper.
 * Also covers fetching a call configuration, setting proxy and ICE settings, routing each
 * asynchronous answer to its own request, and the process-wide list of ignored network devices.
 * That list lives in a private static field of CallClient, which the tests reach by reflection.
 * Its value is saved when the test object is built and restored after each test, so later tests
 * start from the same state. Results come back through listeners and are read after the looper has
 * run.
 */
package co.torvavel

import co.torvavel.exception.OperationFailedException
import co.torvavel.model.CallConfiguration
import co.torvavel.model.CallJoinData
import co.torvavel.model.CallState
import co.torvavel.model.MeetingToken
import co.torvavel.model.RequestListenerWithData
import co.torvavel.model.RequestResult
import co.torvavel.model.RequestResultWithData
import co.torvavel.model.ice_config.IceConfig
import co.torvavel.model.ice_config.IceConfigPlacement
import co.torvavel.model.ice_config.IceServers
import co.torvavel.settings.CameraPublishingSettingsUpdate
import co.torvavel.settings.ClientSettingsUpdate
import co.torvavel.settings.Disable
import co.torvavel.settings.PublishingSettingsUpdate
import engine.Engine
import java.util.concurrent.atomic.AtomicReference
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 2 and 3: joining and leaving a call, the call configuration and the network settings. */
@RunWith(RobolectricTestRunner::class)
class CallTest {
    private val url = "https://calls.example/standup"

    /**
     * Reads the private static field directly so a test can clear it to null, the state in which
     * setIgnoredNetworkDevices accepts a list.
     */
    @Suppress("UNCHECKED_CAST")
    private val ignoredDevices = CallClient::class.java.getDeclaredField("ignoredNetworkDevices")
        .apply { isAccessible = true }.get(null) as AtomicReference<List<String>?>
    private val ignoredBefore = ignoredDevices.get()

    @After
    fun restoreIgnoredDevices() = ignoredDevices.set(ignoredBefore)

    @Test
    fun joinAndLeave() {
        val client = CallClient(app)
        val heard = Heard().also { client.addListener(it) }
        assertFalse(requestResult { client.setUserName("Ann", it) }.isError)
        // Joins with camera publishing disabled; publishing() checks the result further down.
        val settings = ClientSettingsUpdate(publishingSettings = PublishingSettingsUpdate(camera = CameraPublishingSettingsUpdate(isPublishing = Disable())))
        val joined = dataResult<CallJoinData> { client.join(url, MeetingToken("host-token"), settings, it) }

        // The room name in the configuration is the last path segment of the URL.
        assertEquals(JsonPrimitive("standup"), joined.success!!.callConfig.json["roomName"])
        // The listener hears joining and then joined, each as the first argument of a callState
        // event.
        assertEquals(listOf(CallState.joining, CallState.joined), heard.of("callState").map { it[0] })
        assertEquals(CallState.joined, client.callState())
        val local = client.participants().local
        assertEquals("Ann", local.info.userName)
        assertTrue(local.info.isOwner)
        assertFalse(client.publishing().camera.isPublishing)

        assertFalse(requestResult { client.leave(it) }.isError)
        assertEquals(CallState.left, client.callState())
        assertEquals(listOf(CallState.left), heard.of("callState").last())
        client.release()
    }

    @Test
    fun joinAndLeaveThroughTheCoroutineWrapper() {
        val call = CallClientCoroutineWrapper(CallClient(app))
        // An empty URL fails the join with this exception and leaves the state at initialized, so
        // the next join starts from scratch.
        val refused = assertThrows(OperationFailedException::class.java) { suspended { call.join("") } }
        assertEquals("join failed: empty URL", refused.message)
        assertEquals(CallState.initialized, call.callState())

        val joined = suspended { call.join(url) }
        assertEquals(JsonPrimitive(url), joined.callConfig.json["roomUrl"])
        assertEquals(CallState.joined, call.callState())
        suspended { call.leave() }
        assertEquals(CallState.left, call.callState())
        call.release()
    }

    @Test
    fun callConfigurationAndNetworkSettingsReachTheEngine() {
        val client = CallClient(app)
        val config = dataResult<CallConfiguration> { client.callConfigFor(url, MeetingToken("t0k"), it) }.success!!.json
        // The domain comes from the URL's host, and the meeting token is carried into the
        // configuration.
        assertEquals(JsonPrimitive("calls.example"), config["domain"])
        assertEquals(JsonPrimitive("t0k"), config["meetingToken"])

        assertFalse(requestResult { client.setProxyUrl("https://proxy.example:3128", it) }.isError)
        // A proxy URL with no scheme is refused with a malformed URL error that names the input.
        assertEquals("malformed URL: proxy.example", requestResult { client.setProxyUrl("proxy.example", it) }.error?.msg)
        val ice = IceConfig(IceConfigPlacement.front, listOf(IceServers("u", "p", listOf("turn:turn.example:3478"))))
        assertFalse(requestResult { client.setIceConfig(ice, it) }.isError)
        client.release()
    }

    @Test
    fun eachAnswerReachesTheListenerOfItsOwnRequest() {
        val client = CallClient(app)
        var joined: RequestResultWithData<CallJoinData>? = null
        var config: RequestResultWithData<CallConfiguration>? = null
        var name: RequestResult? = null
        // Four requests go out before the looper runs. Each must reach its own listener even
        // though one of them fails.
        client.join("calls.example/standup", listener = object : RequestListenerWithData<CallJoinData> {
            override fun onRequestResult(result: RequestResultWithData<CallJoinData>) { joined = result }
        })
        client.setProxyUrl(null)
        client.callConfigFor(url, null, object : RequestListenerWithData<CallConfiguration> {
            override fun onRequestResult(result: RequestResultWithData<CallConfiguration>) { config = result }
        })
        client.setUserName("Ann") { name = it }
        assertNull("answers arrive on a later turn of the looper", config)
        idle()

        // The join URL has no scheme, so the join fails, while the configuration request sent
        // after it still succeeds.
        assertEquals("malformed URL: calls.example/standup", joined!!.error?.msg)
        assertEquals(JsonPrimitive("standup"), config!!.success!!.json["roomName"])
        assertFalse(name!!.isError)
        client.release()
    }

    @Test
    fun ignoredNetworkDevicesAreSetOnceBeforeTheEngineReadsThem() {
        freshSharedContext()
        // The field is cleared so the first set is accepted; a second set is then refused with a
        // RuntimeException.
        ignoredDevices.set(null)
        CallClient.GlobalConfig.setIgnoredNetworkDevices(listOf("tun0", "wlan1"))
        assertThrows(RuntimeException::class.java) { CallClient.GlobalConfig.setIgnoredNetworkDevices(listOf("eth0")) }
        val client = CallClient(app)
        // The engine sees the list set first, not the refused one, once a client is built.
        assertEquals(listOf("tun0", "wlan1"), Engine.ignoredNetworkDevices)
        client.release()

        ignoredDevices.set(null)
        // Reading the cleared field reports an empty list and also fixes it: a set after the read
        // is refused.
        assertEquals("[]", CallClient.getIgnoredNetworkDevices())
        assertThrows(RuntimeException::class.java) { CallClient.GlobalConfig.setIgnoredNetworkDevices(listOf("tun0")) }
    }
}
