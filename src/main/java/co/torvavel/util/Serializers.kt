/*
 * Holds the shared Json instance and map serializers for subscription setting updates keyed by
 * participant id or by profile. It also parses a participants JSON object into a Participants
 * value.
 */
package co.torvavel.util

import co.torvavel.model.Participant
import co.torvavel.model.ParticipantId
import co.torvavel.model.Participants
import co.torvavel.settings.Update
import co.torvavel.settings.subscription.MediaSubscriptionSettingsUpdate
import co.torvavel.settings.subscription.SubscriptionProfile
import co.torvavel.settings.subscription.SubscriptionSettingsUpdate
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.json.Json
import org.json.JSONObject

/**
 * Configured instance of JSON library.
 *
 * Use only this instance.
 */
val json = Json(builderAction = JsonSettings.configure)

/**
 * Serialization of a map containing SubscriptionSettingsUpdate keyed by ParticipantId.
 */
val subscriptionSettingsUpdatesByIdSerializer: KSerializer<Map<ParticipantId, Update<SubscriptionSettingsUpdate>>> =
    MapSerializer(
        ParticipantId.serializer(),
        UpdateSerializer(SubscriptionSettingsUpdate.serializer())
    )

/**
 * Serialization of a map containing SubscriptionSettingsUpdates keyed by SubscriptionProfile.
 */
val subscriptionSettingsUpdatesByProfileSerializer: KSerializer<Map<SubscriptionProfile, Update<SubscriptionSettingsUpdate>>> =
    MapSerializer(
        SubscriptionProfile.serializer(),
        UpdateSerializer(SubscriptionSettingsUpdate.serializer())
    )


/**
 * Serialization of a map containing MediaSubscriptionSettingsUpdates keyed by SubscriptionProfile.
 */
val subscriptionProfileSettingsUpdatesByProfileSerializer: KSerializer<Map<SubscriptionProfile, Update<MediaSubscriptionSettingsUpdate>>> =
    MapSerializer(
        SubscriptionProfile.serializer(),
        UpdateSerializer(MediaSubscriptionSettingsUpdate.serializer())
    )

/**
 * Each key is either "local" or a participant UUID string, and each value is decoded with the
 * shared json. The local participant is also put into the all map under its own decoded id.
 * Example: keys "local" (id A) and B give all = {A, B}. A key that is not a UUID makes
 * UUID.fromString throw. If "local" is missing, reading local throws. If a remote key equals the
 * local id, the entry visited last stays.
 */
internal fun String.toParticipants(): Participants {
    val jsonObj = JSONObject(this)
    lateinit var local: Participant
    val remote = mutableMapOf<ParticipantId, Participant>()
    jsonObj.keys().forEach { key ->
        when (key) {
            "local" -> {
                local = json.decodeFromString(
                    Participant.serializer(),
                    jsonObj[key].toString()
                )
                remote[local.id] = local
            }
            else -> remote[ParticipantId(UUID.fromString(key))] =
                json.decodeFromString(Participant.serializer(), jsonObj[key].toString())
        }
    }
    return Participants(local = local, all = remote)
}
