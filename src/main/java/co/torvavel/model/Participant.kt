/*
 * Holds a serializable participant record and adds companion factories that build full and partial
 * receive-permission objects with every flag set alike. Each factory sets four booleans and gives
 * both custom maps one entry under "*".
 */
package co.torvavel.model

import co.torvavel.util.PeerIdSerializer
import kotlinx.serialization.Serializable

/**
 * The id is read and written through PeerIdSerializer, ParticipantId's own serializer; media may
 * be absent.
 */
@Serializable
data class Participant(
    @Serializable(with = PeerIdSerializer::class)
    val id: ParticipantId,
    val info: Info,
    val media: Media? = null,
)

/**
 * Every flag true and true under "*" in both custom maps.
 */
fun CanReceiveMediaPermissionFull.Companion.all() = CanReceiveMediaPermissionFull(
    camera = true, microphone = true, screenVideo = true, screenAudio = true,
    customVideo = mapOf("*" to true), customAudio = mapOf("*" to true)
)

/**
 * Same shape as all(), with every value false.
 */
fun CanReceiveMediaPermissionFull.Companion.none() = CanReceiveMediaPermissionFull(
    camera = false, microphone = false, screenVideo = false, screenAudio = false,
    customVideo = mapOf("*" to false), customAudio = mapOf("*" to false)
)

/**
 * Same values as the Full all(), built as the Partial type.
 */
fun CanReceiveMediaPermissionPartial.Companion.all() = CanReceiveMediaPermissionPartial(
    camera = true, microphone = true, screenVideo = true, screenAudio = true,
    customVideo = mapOf("*" to true), customAudio = mapOf("*" to true)
)

fun CanReceiveMediaPermissionPartial.Companion.none() = CanReceiveMediaPermissionPartial(
    camera = false, microphone = false, screenVideo = false, screenAudio = false,
    customVideo = mapOf("*" to false), customAudio = mapOf("*" to false)
)
