// Plain stand-in for the native call engine and its call server: the in-process server (rooms
// keyed by join URL), the shared native context, and the public calls through which a test raises
// server-side events and inspects the engine.
package engine

import co.torvavel.CallClient
import co.torvavel.webrtc.PeerConnectionFactory
import java.net.URI
import java.net.URISyntaxException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.sqrt
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import org.robolectric.RuntimeEnvironment

internal class Track(val id: String, val handle: Long, val audioSource: Long? = null)

/** A live stream or a recording running in a room. */
internal class Stream(
    val id: String,
    val endpoints: MutableList<String> = mutableListOf(),
    val recordingId: String? = null,
)

internal class Room(val url: String) {
    val sessionId = UUID.randomUUID().toString()
    val members = LinkedHashSet<EngineClient>()
    val liveStreams = LinkedHashMap<String, Stream>()
    val recordings = LinkedHashMap<String, Stream>()
    var transcription: JsonObject? = null
    var activeSpeaker: EngineClient? = null

    fun broadcast(action: String, vararg fields: Pair<String, Any?>) = members.forEach { it.emit(action, *fields) }

    /** A member other than [self], by participant id. */
    fun remote(id: String, self: EngineClient) =
        members.firstOrNull { it.id == id && it !== self } ?: fail("unknown participant: $id")

    fun counts() {
        val present = members.count { it.permissions().bool("hasPresence") }
        broadcast("participant-counts-updated", "present" to present, "hidden" to members.size - present)
    }
}

object Engine {
    private val handles = AtomicLong(0x7000_0000L)
    internal val clients = HashMap<Long, EngineClient>()
    internal val rooms = HashMap<String, Room>()
    private var application: Any? = null

    /** Track id → track handle, for the tracks some participant currently sends. */
    internal val tracks = HashMap<String, Long>()
    private val retained = HashMap<Long, Int>()
    private val audioSources = HashMap<Long, ShortArray>()

    /** Shared native context: set by nativeInitialize, cleared by nativeCleanup. */
    @JvmStatic var initialized = false
        internal set
    internal var factory: PeerConnectionFactory? = null

    /** The interface names read from CallClient.getIgnoredNetworkDevices() when the factory was built. */
    @JvmStatic var ignoredNetworkDevices: List<String> = emptyList()
        internal set

    internal fun handle() = handles.incrementAndGet()

    internal fun newClient(): Long = synchronized(this) {
        // Robolectric gives each test a new application while static state lives on; a client
        // made under a new application starts a new server.
        val app = RuntimeEnvironment.getApplication()
        if (app !== application) {
            application = app
            reset()
        }
        handle().also { clients[it] = EngineClient(it) }
    }

    internal fun client(handle: Long) = clients[handle] ?: throw IllegalStateException("no native client $handle")

    internal fun clientOf(callClient: CallClient) =
        clients.values.firstOrNull { it.delegate === callClient } ?: throw IllegalArgumentException("unknown CallClient")

    private fun room(url: String) = rooms[url] ?: throw IllegalArgumentException("nobody is in $url")

    internal fun checkUrl(url: String): URI {
        if (url.isBlank()) fail("empty URL")
        val uri = try { URI(url) } catch (e: URISyntaxException) { fail("malformed URL: $url") }
        if (uri.scheme !in setOf("http", "https") || uri.host.isNullOrEmpty()) fail("malformed URL: $url")
        return uri
    }

    internal fun callConfig(url: String, token: String?): JsonObject {
        val uri = checkUrl(url)
        val roomName = uri.path.orEmpty().trim('/').takeIf { it.isNotEmpty() && '/' !in it }
            ?: fail("no room name in URL: $url")
        if (token != null && token.isBlank()) fail("empty meeting token")
        return obj("roomUrl" to url, "domain" to uri.host, "roomName" to roomName, "meetingToken" to token)
    }

    /** AvailableDevices made from CallClient.enumerateDevices(), grouped by MediaDeviceInfo.kind. */
    internal fun availableDevices(): JsonObject {
        val devices = try {
            Json.parseToJsonElement(CallClient.enumerateDevices()).jsonArray.map { it as JsonObject }
        } catch (e: Exception) {
            emptyList()
        }
        return JsonObject(listOf("camera", "microphone", "speaker", "audio").associateWith { kind ->
            toJsonElement(devices.filter { it.str("kind") == kind })
        })
    }

    // Shared native context

    internal fun peerConnectionFactory(): PeerConnectionFactory = factory ?: run {
        val encoders = CallClient.createVideoEncoderFactory()
        val decoders = CallClient.createVideoDecoderFactory()
        ignoredNetworkDevices = Json.parseToJsonElement(CallClient.getIgnoredNetworkDevices()).jsonArray
            .map { (it as JsonPrimitive).content }
        PeerConnectionFactory(encoders, decoders).also { factory = it }
    }

    internal fun retainTrack(id: String): Long {
        val handle = tracks[id] ?: return 0L
        retained[handle] = (retained[handle] ?: 0) + 1
        return handle
    }

    internal fun releaseTrack(handle: Long) {
        val count = retained[handle] ?: throw IllegalStateException("track pointer $handle is not retained")
        if (count == 1) retained.remove(handle) else retained[handle] = count - 1
    }

    internal fun createAudioSource() = handle().also { audioSources[it] = ShortArray(0) }

    internal fun writeFrames(source: Long, data: ShortArray, start: Int, length: Int): Boolean {
        if (source !in audioSources) return false
        audioSources[source] = data.copyOfRange(start, start + length)
        return true
    }

    /** RMS of the last frames written to a custom audio source, from 0 to 1. */
    internal fun level(source: Long): Float {
        val samples = audioSources[source] ?: return 0f
        if (samples.isEmpty()) return 0f
        return (sqrt(samples.sumOf { it.toDouble() * it } / samples.size) / 32768.0).toFloat()
    }

    // Server-side events and inspection, for tests

    /** An app message sent through the REST API to everyone in the room at [url]. */
    @JvmStatic fun sendAppMessageFromApi(url: String, message: String) = synchronized(this) {
        room(url).broadcast("app-message", "msgData" to Json.parseToJsonElement(message), "from" to "api")
    }

    /** A transcription message for [participantId]'s speech, while transcription runs at [url]. */
    @JvmStatic @JvmOverloads
    fun sendTranscriptionMessage(url: String, participantId: String, text: String, rawResponse: String? = null) =
        synchronized(this) {
            val room = room(url)
            checkNotNull(room.transcription) { "no transcription running in $url" }
            require(room.members.any { it.id == participantId }) { "unknown participant $participantId" }
            val timestamp = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
            room.broadcast(
                "transcription-message", "participantId" to participantId, "text" to text,
                "timestamp" to timestamp, "rawResponse" to rawResponse?.let { Json.parseToJsonElement(it) },
            )
        }

    /** The transcription service at [url] fails with [message]: transcription stops by error, for everyone in the room. */
    @JvmStatic fun failTranscription(url: String, message: String) = synchronized(this) {
        val room = room(url)
        checkNotNull(room.transcription) { "no transcription running in $url" }
        room.transcription = null
        room.broadcast("transcription-error", "message" to message)
        room.broadcast("transcription-stopped", "updatedBy" to JsonNull, "stoppedByError" to true)
    }

    /** The active speaker at [url] becomes [participantId] (null: nobody). */
    @JvmStatic fun setActiveSpeaker(url: String, participantId: String?) = synchronized(this) {
        val room = room(url)
        val speaker = participantId?.let { id -> room.members.firstOrNull { it.id == id } ?: throw IllegalArgumentException("unknown participant $id") }
        room.activeSpeaker = speaker
        room.members.forEach { it.emit("active-speaker-changed", "participant" to speaker?.view(it)) }
    }

    /**
     * New network measurements for [client]: [latest] holds LatestStats fields (e.g.
     * "videoRecvPacketLoss"); the worst packet losses are kept over all reports, the previous
     * threshold is the one reported before. getNetworkStats() then returns them.
     */
    @JvmStatic fun reportNetworkStats(client: CallClient, quality: Int, threshold: String, latest: Map<String, Number>) =
        synchronized(this) { clientOf(client).reportNetworkStats(quality, threshold, latest) }

    /** A network connection of [client] changes (connection: signaling/peerToPeer/sfu, event: connected/interrupted). */
    @JvmStatic fun reportNetworkConnection(client: CallClient, connection: String, event: String) = synchronized(this) {
        clientOf(client).emit("network-connection-status-updated", "connection" to connection, "event" to event)
    }

    /** The handle of the native stream that getUserMedia fills for [client]. */
    @JvmStatic fun streamOf(client: CallClient) = synchronized(this) { clientOf(client).stream }

    /** How many retained pointers to the track [handle] are not yet released. */
    @JvmStatic fun retainCount(handle: Long) = synchronized(this) { retained[handle] ?: 0 }

    /** The last frames written to a custom audio source, null for an unknown source. */
    @JvmStatic fun lastFrames(source: Long): ShortArray? = synchronized(this) { audioSources[source]?.copyOf() }

    /** Participant ids in the room at [url], in joining order (empty when nobody is there). */
    @JvmStatic fun participantsIn(url: String): List<String> = synchronized(this) { rooms[url]?.members?.map { it.id }.orEmpty() }

    /** Forgets every room and client; a test under a new application gets this on its first client. */
    private fun reset() {
        clients.values.forEach { it.stopObservers() }
        clients.clear()
        rooms.clear()
        tracks.clear()
        retained.clear()
        audioSources.clear()
    }
}
