// Plain stand-in for the native call engine and its call server: one native client (a handle from
// new_()) and the requests it serves. Every result is computed from what the client sent or what
// another client did.
package engine

import android.os.Handler
import android.os.Looper
import co.torvavel.CallClient
import co.torvavel.webrtc.AudioTrack
import co.torvavel.webrtc.MediaStream
import co.torvavel.webrtc.VideoTrack
import java.util.UUID
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

internal class EngineClient(val handle: Long) {
    var delegate: CallClient? = null
    val id = UUID.randomUUID().toString()
    private var state = "initialized"
    private var room: Room? = null
    private var token: String? = null
    private var joinedAt: Long? = null
    private var userName: String? = null
    private var permissions: JsonObject? = null
    private var inputs = DEFAULT_INPUTS
    private var publishing = DEFAULT_PUBLISHING
    private var profiles = obj("base" to DEFAULT_MEDIA_SUBSCRIPTION)
    /** Subscription updates made for remote participants, oldest first, by participant id. */
    private val subscriptions = HashMap<String, List<JsonElement>>()
    val stream = Engine.handle()
    val screenStream = Engine.handle()
    private val tracks = HashMap<String, Track>()
    private val customVideo = LinkedHashMap<String, Track>()
    private val customAudio = LinkedHashMap<String, Track>()
    private var devices: JsonObject? = null
    private var networkStats: JsonObject? = null
    /** The participant JSON this client last got, by participant id, so updates go out on change only. */
    private val seen = HashMap<String, JsonObject>()
    private var localObserver: Runnable? = null
    private var remoteObserver: Runnable? = null

    @OptIn(ExperimentalSerializationApi::class)
    fun emit(action: String, vararg fields: Pair<String, Any?>) {
        delegate?.eventListener(obj("action" to action, *fields).toString())
    }

    /** Runs a request and answers it with request-completed. */
    fun answer(requestId: Long, body: () -> Any?) {
        val outcome = try {
            "requestSuccess" to toJsonElement(body())
        } catch (e: Refused) {
            "requestError" to obj("msg" to e.message)
        }
        emit("request-completed", "requestId" to obj("id" to requestId), outcome)
    }

    private fun joinedRoom() = room ?: fail("not joined")

    fun permissions() = permissions ?: defaultPermissions(owner = token != null)

    // Getters

    fun inputs() = inputs
    fun publishing() = publishing
    fun profiles() = profiles
    fun networkStats() = networkStats

    fun participants(): JsonObject {
        val all = listOf(this) + room?.members.orEmpty().filter { it !== this }
        all.forEach { seen[it.id] = it.view(this) }
        return JsonObject(all.associate { (if (it === this) "local" else it.id) to seen.getValue(it.id) })
    }

    fun availableDevices() = Engine.availableDevices().also { devices = it }

    fun triggerDeviceChange() {
        val now = Engine.availableDevices()
        if (now != devices) {
            devices = now
            emit("available-devices-updated", "availableDevices" to now)
        }
    }

    // Participants as seen by other clients

    /** This participant as [viewer] sees it. */
    fun view(viewer: EngineClient): JsonObject {
        fun custom(kind: String, map: Map<String, Track>) = JsonObject(map.mapValues { (name, track) -> customMedia(viewer, kind, name, track) })
        return obj(
            "id" to id,
            "info" to obj(
                "joinedAt" to joinedAt, "isLocal" to (viewer === this), "isOwner" to (token != null),
                "userName" to userName, "permissions" to permissions(),
            ),
            "media" to obj(
                "camera" to media(viewer, "camera", inputs.objectAt("camera"), publishing.objectAt("camera"), tracks["camera"]),
                "microphone" to media(viewer, "microphone", inputs.objectAt("microphone"), publishing.objectAt("microphone"), tracks["microphone"]),
                "screenAudio" to media(viewer, "screenAudio", obj(), obj(), null),
                "screenVideo" to media(viewer, "screenVideo", inputs.objectAt("screenVideo"), publishing.objectAt("screenVideo"), tracks["screenVideo"]),
                "customAudio" to custom("customAudio", customAudio),
                "customVideo" to custom("customVideo", customVideo),
            ),
        )
    }

    private fun media(viewer: EngineClient, kind: String, input: JsonObject, publish: JsonObject, track: Track?, name: String? = null): JsonObject {
        val local = viewer === this
        val sent = input.bool("isEnabled") && (local || publish.bool("isPublishing"))
        val allowed = local || JsonPrimitive(kind) in (permissions()["canSend"] as JsonArray)
        val subscribed = if (local) "subscribed" else viewer.subscriptionState(this, kind, name)
        val playable = sent && allowed && track != null && subscribed == "subscribed"
        return obj(
            "state" to if (playable) "playable" else "off",
            "subscribed" to subscribed,
            "track" to if (playable) obj("id" to track!!.id) else null,
            "offReasons" to if (!sent) listOf("user") else null,
        )
    }

    private fun customMedia(viewer: EngineClient, kind: String, name: String, track: Track) =
        media(viewer, kind, inputs.objectAt(kind).objectAt(name), publishing.objectAt(kind).objectAt(name), track, name)

    private fun subscriptionOf(subject: EngineClient) = settingsAfter(subscriptions[subject.id].orEmpty())

    /** The base profile after [updates]; one that names a profile starts again from that profile's current settings. */
    private fun settingsAfter(updates: List<JsonElement>): JsonObject {
        val base = obj("profile" to "base", "media" to profiles.objectAt("base"))
        return updates.fold(base) { current, update ->
            val profile = (update as? JsonObject)?.str("profile")?.let { if (it == "fromDefaults") "base" else it }
            if (profile != null && profile !in profiles) fail("unknown profile: $profile")
            merge(profile?.let { obj("profile" to it, "media" to profiles[it]) } ?: current, update, base) as JsonObject
        }
    }

    private fun subscriptionState(subject: EngineClient, kind: String, name: String?): String {
        val media = subscriptionOf(subject).objectAt("media")
        val entry = if (name == null) media.objectAt(kind) else media.objectAt(kind).objectAt(name)
        return entry.str("subscriptionState") ?: "subscribed"
    }

    /** Sends participant-updated to this client when its view of [subject] changed. */
    private fun show(subject: EngineClient) {
        val participant = subject.view(this)
        if (seen[subject.id] != participant) {
            seen[subject.id] = participant
            emit("participant-updated", "participant" to participant)
        }
    }

    private fun announce() {
        show(this)
        room?.members?.forEach { if (it !== this) it.show(this) }
    }

    private fun emitSubscriptions() {
        val remote = room?.members.orEmpty().filter { it !== this }
        emit("subscriptions-updated", "subscriptions" to JsonObject(remote.associate { it.id to subscriptionOf(it) }))
    }

    // Call

    fun join(requestId: Long, url: String, meetingToken: String?, clientSettings: String?) = answer(requestId) {
        if (state == "joining" || state == "joined") fail("already joined")
        val config = Engine.callConfig(url, meetingToken)
        val settings = parseObject(clientSettings, "client settings")
        token = meetingToken
        settings["inputs"]?.let { applyInputs(it) }?.let { emit("error", "message" to it) }
        settings["publishing"]?.let { applyPublishing(it) }
        setState("joining", JsonNull)
        val room = Engine.rooms.getOrPut(url) { Room(url) }
        this.room = room
        joinedAt = System.currentTimeMillis() / 1000
        setState("joined", config)
        show(this)
        for (other in room.members) {
            other.joined(this)
            joined(other)
        }
        room.members += this
        room.counts()
        room.members.forEach { it.emitSubscriptions() }
        obj("meetingSession" to obj("id" to room.sessionId), "callConfig" to config)
    }

    private fun joined(subject: EngineClient) {
        val participant = subject.view(this)
        seen[subject.id] = participant
        emit("participant-joined", "participant" to participant)
    }

    private fun setState(newState: String, config: JsonElement) {
        state = newState
        emit("call-state-updated", "state" to newState, "callConfiguration" to config)
    }

    fun leave(requestId: Long) = answer(requestId) {
        leave("leftCall")
        null
    }

    fun leave(reason: String) {
        val room = room ?: return
        room.members -= this
        this.room = null
        setState("left", JsonNull)
        for (other in room.members) {
            other.seen.remove(id)
            other.subscriptions.remove(id)
            other.emit("participant-left", "participant" to view(other), "leftReason" to reason)
        }
        if (room.activeSpeaker === this) {
            room.activeSpeaker = null
            room.broadcast("active-speaker-changed")
        }
        seen.keys.retainAll(setOf(id))
        subscriptions.clear()
        room.counts()
        room.members.forEach { it.emitSubscriptions() }
        if (room.members.isEmpty()) Engine.rooms.remove(room.url)
    }

    fun destroy() {
        leave("leftCall")
        stopObservers()
        (tracks.values + customVideo.values + customAudio.values).forEach { Engine.tracks.remove(it.id) }
        delegate = null
        Engine.clients.remove(handle)
    }

    fun callConfigFor(requestId: Long, url: String, meetingToken: String?) = answer(requestId) {
        Engine.callConfig(url, meetingToken)
    }

    fun setUserName(requestId: Long, name: String) = answer(requestId) {
        userName = name
        announce()
        null
    }

    fun setProxyUrl(requestId: Long, url: String?) = answer(requestId) {
        if (url != null) Engine.checkUrl(url)
        null
    }

    fun setIceConfig(requestId: Long, config: String?) = answer(requestId) {
        config?.let { parse(it, "ICE config") }
        null
    }

    // Participants, moderation, app messages

    fun updatePermissions(requestId: Long, update: String) = answer(requestId) {
        permissions = merge(permissions(), parse(update, "permissions"), null) as JsonObject
        announce()
        room?.counts()
        null
    }

    fun updateRemoteParticipants(requestId: Long, updatesById: String) = answer(requestId) {
        val room = joinedRoom()
        val updates = parseObject(updatesById, "participant updates").mapKeys { room.remote(it.key, this) }
        for ((target, update) in updates) {
            val participantUpdate = update as? JsonObject ?: fail("malformed participant update: $update")
            participantUpdate["permissions"]?.let { target.permissions = merge(target.permissions(), it, null) as JsonObject }
            val enabled = participantUpdate.objectAt("inputsEnabled")
            if (enabled.isNotEmpty()) target.applyInputs(obj(
                "camera" to enabled["camera"], "microphone" to enabled["microphone"], "screenVideo" to enabled["screenShare"],
            ))?.let { fail(it) }
            target.announce()
        }
        room.counts()
        null
    }

    fun ejectRemoteParticipants(requestId: Long, ids: String) = answer(requestId) {
        val room = joinedRoom()
        val list = parse(ids, "participant ids") as? JsonArray ?: fail("malformed participant ids: $ids")
        list.map { room.remote((it as? JsonPrimitive)?.content ?: fail("malformed participant id: $it"), this) }
            .forEach { it.leave("ejected") }
        null
    }

    fun sendAppMessage(requestId: Long, message: String, participant: String?) = answer(requestId) {
        val room = joinedRoom()
        val data = parse(message, "app message")
        val targets = if (participant == null) room.members - this else listOf(room.remote(participant, this))
        targets.forEach { it.emit("app-message", "msgData" to data, "from" to id) }
        null
    }

    // Inputs and media

    fun updateInputs(requestId: Long, update: String) = answer(requestId) {
        applyInputs(parse(update, "inputs"))?.let { fail(it) }
        null
    }

    /** Applies an inputs update; returns what failed to start, if anything. */
    private fun applyInputs(update: JsonElement): String? {
        val old = inputs
        inputs = merge(old, update, DEFAULT_INPUTS.with("customVideo", old["customVideo"]).with("customAudio", old["customAudio"]))
            as? JsonObject ?: fail("malformed inputs: $update")
        var problem: String? = null
        try {
            startUserMedia(old)
        } catch (e: Exception) {
            inputs = inputs.with("camera", old.objectAt("camera").with("isEnabled", false)).with("microphone", old["microphone"])
            setTrack(tracks, "camera", null)
            problem = "getUserMedia failed: ${e.message}"
        }
        val screen = inputs.objectAt("screenVideo").bool("isEnabled")
        if (screen && !old.objectAt("screenVideo").bool("isEnabled")) {
            val before = MediaStream.videoTracksOf(screenStream).size
            if (CallClient.getDisplayMedia(screenStream)) {
                setTrack(tracks, "screenVideo", MediaStream.videoTracksOf(screenStream).drop(before).lastOrNull()?.let {
                    Track(it.id(), it.nativeVideoTrack)
                })
            } else {
                inputs = inputs.with("screenVideo", inputs.objectAt("screenVideo").with("isEnabled", false))
                problem = "screen share did not start"
            }
        } else if (!screen) {
            setTrack(tracks, "screenVideo", null)
        }
        emit("inputs-updated", "inputs" to inputs)
        announce()
        return problem
    }

    /** Asks the client's getUserMedia for the enabled camera and microphone when either changed. */
    private fun startUserMedia(old: JsonObject) {
        val camera = inputs.objectAt("camera")
        val microphone = inputs.objectAt("microphone")
        val cameraOn = camera.bool("isEnabled")
        val microphoneOn = microphone.bool("isEnabled")
        val device = microphone.objectAt("settings").str("deviceId")
        if (device != null && device != old.objectAt("microphone").objectAt("settings").str("deviceId")) {
            CallClient.setAudioDeviceCB(device)
        }
        if ((cameraOn && camera != old["camera"]) || (microphoneOn && microphone != old["microphone"]) ||
            (!cameraOn && old.objectAt("camera").bool("isEnabled")) || (!microphoneOn && old.objectAt("microphone").bool("isEnabled"))
        ) {
            val videoBefore = MediaStream.videoTracksOf(stream).size
            val audioBefore = MediaStream.audioTracksOf(stream).size
            CallClient.getUserMedia(stream, obj("video" to videoConstraints(camera), "audio" to audioConstraints(microphone)).toString())
            setTrack(tracks, "camera", MediaStream.videoTracksOf(stream).drop(videoBefore).lastOrNull()
                ?.takeIf { cameraOn }?.let { Track(it.id(), it.nativeVideoTrack) })
            setTrack(tracks, "microphone", MediaStream.audioTracksOf(stream).drop(audioBefore).lastOrNull()
                ?.takeIf { microphoneOn }?.let { Track(it.id(), it.nativeAudioTrack) })
        }
    }

    private fun videoConstraints(camera: JsonObject): JsonObject? {
        if (!camera.bool("isEnabled")) return null
        val settings = camera.objectAt("settings")
        val processor = settings.objectAt("processor")
        val effect = when (processor.str("processor")) {
            "background-blur" -> obj("processor" to "backgroundBlur", "strength" to processor["strength"])
            "background-image" -> obj("processor" to "backgroundImage", "path" to processor["path"])
            else -> null
        }
        return obj(
            "deviceId" to settings.str("deviceId")?.let { obj("exact" to it) },
            "facingMode" to settings.str("facingMode")?.let { obj("ideal" to it) },
            "frameRate" to settings.num("frameRate")?.let { obj("ideal" to it.toFloat()) },
            "height" to settings.num("height")?.let { obj("ideal" to it.toInt()) },
            "width" to settings.num("width")?.let { obj("ideal" to it.toInt()) },
            "torch" to (settings["torch"] as? JsonPrimitive)?.booleanOrNull?.let { obj("exact" to it) },
            "zoomRatio" to settings.num("zoom")?.let { obj("exact" to it.toFloat()) },
            "dailyVideoProcessor" to effect,
            // The processor key is the meeting token the client joined with; the engine has none of its own.
            "dailyVideoProcessorData" to effect?.let { token },
        )
    }

    private fun audioConstraints(microphone: JsonObject): JsonObject? = if (!microphone.bool("isEnabled")) null
        else obj("deviceId" to microphone.objectAt("settings").str("deviceId")?.let { obj("exact" to it) })

    private fun setTrack(map: MutableMap<String, Track>, key: String, track: Track?) {
        map.remove(key)?.let { Engine.tracks.remove(it.id) }
        if (track != null) {
            map[key] = track
            Engine.tracks[track.id] = track.handle
        }
    }

    // Publishing and subscriptions

    fun updatePublishing(requestId: Long, update: String) = answer(requestId) {
        applyPublishing(parse(update, "publishing"))
        null
    }

    private fun applyPublishing(update: JsonElement) {
        if (update is JsonObject) {
            update.objectAt("customVideo").keys.forEach { if (it !in customVideo) fail("unknown custom track: $it") }
            update.objectAt("customAudio").keys.forEach { if (it !in customAudio) fail("unknown custom track: $it") }
        }
        val defaults = DEFAULT_PUBLISHING
            .with("customVideo", customVideo.mapValues { customPublishing(video = true) })
            .with("customAudio", customAudio.mapValues { customPublishing(video = false) })
        publishing = merge(publishing, update, defaults) as? JsonObject ?: fail("malformed publishing: $update")
        emit("publishing-updated", "publishing" to publishing)
        announce()
    }

    fun updateSubscriptions(requestId: Long, byId: String?, byProfile: String?) = answer(requestId) {
        val room = joinedRoom()
        val updates = LinkedHashMap<EngineClient, JsonElement>()
        parseObject(byId, "subscriptions").forEach { (id, update) -> updates[room.remote(id, this)] = update }
        parseObject(byProfile, "subscriptions").forEach { (profile, update) ->
            if (profile !in profiles) fail("unknown profile: $profile")
            room.members.filter { it !== this && subscriptionOf(it).str("profile") == profile }.forEach { updates[it] = update }
        }
        val updated = updates.mapValues { (subject, update) ->
            (subscriptions[subject.id].orEmpty() + update).also { settingsAfter(it) }
        }
        updated.forEach { (subject, list) -> subscriptions[subject.id] = list }
        emitSubscriptions()
        updated.keys.forEach { show(it) }
        null
    }

    fun updateSubscriptionProfiles(requestId: Long, update: String) = answer(requestId) {
        parseObject(update, "subscription profiles").forEach { (name, profile) ->
            profiles = profiles.with(name, merge(profiles[name] ?: DEFAULT_MEDIA_SUBSCRIPTION, profile, DEFAULT_MEDIA_SUBSCRIPTION))
        }
        emit("subscription-profiles-updated", "profiles" to profiles)
        if (room != null) {
            emitSubscriptions()
            room?.members?.forEach { if (it !== this) show(it) }
        }
        null
    }

    // Custom tracks

    fun addCustomTrack(requestId: Long, name: String, handle: Long, video: Boolean, replace: Boolean) = answer(requestId) {
        val map = if (video) customVideo else customAudio
        val kind = if (video) "customVideo" else "customAudio"
        if (name.isBlank() || name in SEND_KINDS) fail("invalid custom track name: $name")
        if (replace && name !in map) fail("unknown custom track: $name")
        if (!replace && name in map) fail("custom track already exists: $name")
        val track = try {
            if (video) Track(VideoTrack(handle).id(), handle)
            else AudioTrack(handle).let { Track(it.id(), handle, it.source.handle) }
        } catch (e: IllegalArgumentException) {
            fail("unknown track: $handle")
        }
        setTrack(map, name, track)
        inputs = inputs.with(kind, inputs.objectAt(kind).with(name, obj("isEnabled" to true, "settings" to obj("customTrack" to obj("id" to track.id)))))
        if (!replace) publishing = publishing.with(kind, publishing.objectAt(kind).with(name, customPublishing(video)))
        emit("inputs-updated", "inputs" to inputs)
        emit("publishing-updated", "publishing" to publishing)
        announce()
        null
    }

    fun removeCustomTrack(requestId: Long, name: String, video: Boolean) = answer(requestId) {
        val map = if (video) customVideo else customAudio
        val kind = if (video) "customVideo" else "customAudio"
        if (name !in map) fail("unknown custom track: $name")
        setTrack(map, name, null)
        inputs = inputs.with(kind, inputs.objectAt(kind).with(name, null))
        publishing = publishing.with(kind, publishing.objectAt(kind).with(name, null))
        emit("inputs-updated", "inputs" to inputs)
        emit("publishing-updated", "publishing" to publishing)
        announce()
        null
    }

    // Live streams, recordings, transcription

    private fun newStreamId(streams: Map<String, Stream>, given: String?, forceNew: Boolean, what: String): String {
        if (streams.isNotEmpty() && !forceNew) fail("$what already started")
        val id = given ?: UUID.randomUUID().toString()
        if (id in streams) fail("$what $id already started")
        return id
    }

    private fun stream(streams: Map<String, Stream>, id: String?, what: String) =
        if (id == null) streams.values.lastOrNull() ?: fail("no $what running")
        else streams[id] ?: fail("unknown $what: $id")

    /** A layout naming a participant who is not in the call. */
    private fun badLayout(room: Room, layout: JsonElement?): String? {
        val participant = (layout as? JsonObject)?.str("sessionId") ?: return null
        return if (room.members.none { it.id == participant }) "unknown participant in layout: $participant" else null
    }

    private fun endpoints(endpoints: JsonObject): List<String> =
        ((endpoints["rtmpUrls"] ?: endpoints["preConfiguredEndpoints"]) as? JsonArray ?: fail("no endpoints"))
            .map { (it as JsonPrimitive).content }

    fun startLiveStream(requestId: Long, properties: String) = answer(requestId) {
        val room = joinedRoom()
        val props = parseObject(properties, "live stream properties")
        val endpoints = endpoints(props.objectAt("endpoints"))
        if (endpoints.isEmpty()) fail("no endpoints")
        if (props.objectAt("endpoints").str("preset") == "rtmpUrls") {
            endpoints.firstOrNull { !it.startsWith("rtmp://") && !it.startsWith("rtmps://") }?.let { fail("not an RTMP URL: $it") }
        }
        val layout = props.objectAt("streamingSettings")["layout"]
        badLayout(room, layout)?.let { fail(it) }
        val id = newStreamId(room.liveStreams, props.str("streamId"), (props["forceNew"] as? JsonPrimitive)?.booleanOrNull == true, "live stream")
        room.liveStreams[id] = Stream(id, endpoints.toMutableList())
        room.broadcast("live-stream-started", "status" to obj("startedBy" to this.id, "layout" to layout, "streamId" to id))
        id
    }

    fun addLiveStreamingEndpoints(requestId: Long, endpoints: String, streamId: String?) = answer(requestId) {
        val room = joinedRoom()
        val stream = stream(room.liveStreams, streamId, "live stream")
        for (endpoint in endpoints(parseObject(endpoints, "endpoints"))) {
            if (endpoint in stream.endpoints) {
                room.broadcast("live-stream-warning", "streamId" to stream.id, "message" to "endpoint already added: $endpoint")
            } else {
                stream.endpoints += endpoint
            }
        }
        null
    }

    fun removeLiveStreamingEndpoints(requestId: Long, endpoints: String, streamId: String?) = answer(requestId) {
        val room = joinedRoom()
        val stream = stream(room.liveStreams, streamId, "live stream")
        for (endpoint in endpoints(parseObject(endpoints, "endpoints"))) {
            if (!stream.endpoints.remove(endpoint)) {
                room.broadcast("live-stream-error", "streamId" to stream.id, "message" to "endpoint not found: $endpoint")
            }
        }
        null
    }

    fun updateLiveStream(requestId: Long, settings: String, streamId: String?) = answer(requestId) {
        updateStream(joinedRoom().liveStreams, settings, streamId, "live stream", "live-stream-error")
    }

    fun stopLiveStream(requestId: Long, streamId: String?) = answer(requestId) {
        stopStreams(joinedRoom().liveStreams, streamId, "live stream", "live-stream-stopped")
    }

    /** Sets the layout of the stream [streamId] names; a layout naming an absent participant is an error. */
    private fun updateStream(streams: MutableMap<String, Stream>, settings: String, streamId: String?, kind: String, errorAction: String): Any? {
        val room = joinedRoom()
        val stream = stream(streams, streamId, kind)
        val layout = parseObject(settings, "streaming settings")["layout"]
        badLayout(room, layout)?.let {
            room.broadcast(errorAction, "streamId" to stream.id, "message" to it)
            fail(it)
        }
        return null
    }

    /** Stops the stream [streamId] names, or every running one when it is null. */
    private fun stopStreams(streams: MutableMap<String, Stream>, streamId: String?, kind: String, stoppedAction: String): Any? {
        val stopped = if (streamId == null && streams.isNotEmpty()) streams.values.toList()
            else listOf(stream(streams, streamId, kind))
        stopped.forEach {
            streams.remove(it.id)
            joinedRoom().broadcast(stoppedAction, "streamId" to it.id)
        }
        return null
    }

    fun startRecording(requestId: Long, properties: String?) = answer(requestId) {
        val room = joinedRoom()
        val props = parseObject(properties, "recording properties")
        val layout = props.objectAt("streamingSettings")["layout"]
        badLayout(room, layout)?.let { fail(it) }
        val id = newStreamId(room.recordings, props.str("instanceId"), (props["forceNew"] as? JsonPrimitive)?.booleanOrNull == true, "recording")
        val recording = Stream(id, recordingId = UUID.randomUUID().toString())
        room.recordings[id] = recording
        room.broadcast("recording-started", "status" to obj(
            "recordingId" to recording.recordingId, "startedBy" to this.id, "layout" to layout, "streamId" to id,
        ))
        id
    }

    fun updateRecording(requestId: Long, settings: String, recordingId: String?) = answer(requestId) {
        updateStream(joinedRoom().recordings, settings, recordingId, "recording", "recording-error")
    }

    fun stopRecording(requestId: Long, recordingId: String?) = answer(requestId) {
        stopStreams(joinedRoom().recordings, recordingId, "recording", "recording-stopped")
    }

    fun startTranscription(requestId: Long, properties: String?) = answer(requestId) {
        val room = joinedRoom()
        if (room.transcription != null) fail("transcription already started")
        val props = parseObject(properties, "transcription properties")
        val status = obj(
            "transcriptId" to UUID.randomUUID().toString(), "language" to props.str("language"),
            "tier" to props.str("tier"), "model" to props.str("model"), "startedBy" to id,
        )
        room.transcription = status
        room.broadcast("transcription-started", "status" to status)
        null
    }

    fun stopTranscription(requestId: Long) = answer(requestId) {
        val room = joinedRoom()
        room.transcription ?: fail("transcription not started")
        room.transcription = null
        room.broadcast("transcription-stopped", "updatedBy" to id, "stoppedByError" to false)
        null
    }

    // Audio levels and network

    /** The loudest custom audio track that [viewer] receives. */
    private fun level(viewer: EngineClient = this) = customAudio
        .filter { (name, track) -> customMedia(viewer, "customAudio", name, track).str("state") == "playable" }.values.mapNotNull { it.audioSource }.maxOfOrNull { Engine.level(it) } ?: 0f

    /** Posts the local or remote audio levels every [interval] ms (0: the engine's 200 ms) on the caller's looper. */
    fun startAudioLevels(requestId: Long, interval: Long, remote: Boolean) = answer(requestId) {
        if (interval < 0) fail("negative interval: $interval")
        val period = if (interval == 0L) 200L else interval
        val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        val tick = object : Runnable {
            override fun run() {
                synchronized(Engine) {
                    if ((if (remote) remoteObserver else localObserver) !== this) return
                    if (remote) {
                        val levels = room?.members.orEmpty().filter { it !== this@EngineClient }.associate { it.id to it.level(this@EngineClient) }
                        emit("remote-participants-audio-level", "participantsAudioLevel" to levels)
                    } else {
                        emit("local-audio-level", "audioLevel" to level())
                    }
                }
                handler.postDelayed(this, period)
            }
        }
        if (remote) remoteObserver = tick else localObserver = tick
        handler.postDelayed(tick, period)
        null
    }

    fun stopAudioLevels(requestId: Long, remote: Boolean) = answer(requestId) {
        if (remote) remoteObserver = null else localObserver = null
        null
    }

    fun stopObservers() {
        localObserver = null
        remoteObserver = null
    }

    fun reportNetworkStats(quality: Int, threshold: String, latest: Map<String, Number>) {
        val worst = networkStats?.objectAt("stats")
        fun worst(key: String, latestKey: String) = listOfNotNull(worst?.num(key), latest[latestKey]?.toDouble()).maxOrNull()
        val stats = obj(
            "latest" to latest,
            "worstVideoRecvPacketLoss" to worst("worstVideoRecvPacketLoss", "videoRecvPacketLoss"),
            "worstVideoSendPacketLoss" to worst("worstVideoSendPacketLoss", "videoSendPacketLoss"),
        )
        val previous = networkStats?.get("threshold")
        networkStats = obj("stats" to stats, "quality" to quality, "threshold" to threshold, "previousThreshold" to previous)
        emit("network-stats-updated", "stats" to stats, "quality" to quality, "threshold" to threshold, "previousThreshold" to previous)
    }
}
