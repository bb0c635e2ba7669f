/*
 * Caches the call client's state in memory so reads can be answered from fields. The constructor
 * takes an initial snapshot from the client's native getters, and each on... handler then
 * overwrites one piece when its event arrives. Most handlers replace a field wholesale, but the
 * participant handlers edit a map keyed by ID and keep track of which entry is local, even when
 * the local ID changes. Leaving a call drops every remote participant and the configuration, while
 * the local entry is kept.
 */
package co.torvavel.util

import android.util.Log
import co.torvavel.CallClient
import co.torvavel.model.AvailableDevices
import co.torvavel.model.CallConfiguration
import co.torvavel.model.CallState
import co.torvavel.model.NetworkStats
import co.torvavel.model.Participant
import co.torvavel.model.ParticipantCounts
import co.torvavel.model.ParticipantId
import co.torvavel.model.Participants
import co.torvavel.settings.InputSettings
import co.torvavel.settings.PublishingSettings
import co.torvavel.settings.subscription.MediaSubscriptionSettings
import co.torvavel.settings.subscription.SubscriptionProfile
import co.torvavel.settings.subscription.SubscriptionSettings

private const val TAG = "CallClientGetterState"

internal class CallClientGetterState(callClient: CallClient) {
    // Participants by ID, including the local participant; kept across leaving a call.
    private val participantsById = HashMap<ParticipantId, Participant>()
    /**
     * Kept in step with its entry in participantsById; the join, update and left-call paths write
     * both together.
     */
    private var localParticipant: Participant

    // State managed by subscribing to events
    var activeSpeaker: Participant? = null

    var availableDevices: AvailableDevices

    /**
     * Starts as initialized and changes only through onCallStateUpdated.
     */
    var callState = CallState.initialized
    var callConfiguration: CallConfiguration? = null
    var inputs: InputSettings
    var publishing: PublishingSettings
    /**
     * Subscriptions and audio levels start empty and are not read from the client at construction;
     * only their events fill them.
     */
    var subscriptions: Map<ParticipantId, SubscriptionSettings> = emptyMap()
    var participantsAudioLevel: Map<ParticipantId, Float> = emptyMap()
    var localAudioLevel: Float = 0f
    var subscriptionProfiles: Map<SubscriptionProfile, MediaSubscriptionSettings>
    var participantCounts: ParticipantCounts
    /**
     * Nullable here, but onNetworkStatsUpdated only accepts non-null stats, so once an update
     * arrives it stays non-null.
     */
    var networkStats: NetworkStats?

    init {
        inputs = callClient.inputsNative()
        publishing = callClient.publishingNative()
        availableDevices = callClient.availableDevicesNative()
        val participants = callClient.participantsNative()
        participantsById.putAll(participants.all)
        localParticipant = participants.local
        subscriptionProfiles = callClient.subscriptionProfilesNative()
        // Counts start at zero instead of being read from the client and change only through
        // onParticipantCountsUpdated.
        participantCounts = ParticipantCounts(0, 0)
        networkStats = callClient.getNetworkStatsNative()
    }

    /**
     * Hands out a shallow copy of the map, so later events don't change what a caller already
     * holds, and callers can't edit the cache.
     */
    fun participants() = Participants(localParticipant, HashMap(participantsById))

    fun onCallStateUpdated(
        newCallState: CallState,
        callConfiguration: CallConfiguration?
    ) {
        callState = newCallState
        // Only joined and left touch other fields; any other state records the new value and
        // leaves callConfiguration as it was.
        when (newCallState) {
            CallState.joined -> {
                this.callConfiguration = callConfiguration
            }
            CallState.left -> {
                // Clearing and then re-adding the local entry drops every remote participant while
                // participants() can still list the local one after leaving.
                participantsById.clear()
                participantsById[localParticipant.id] = localParticipant
                this.callConfiguration = null
            }
            else -> {}
        }
    }

    fun onInputsUpdated(newInputs: InputSettings) {
        this.inputs = newInputs
    }

    fun onPublishingUpdated(newPublishing: PublishingSettings) {
        this.publishing = newPublishing
    }

    fun onParticipantLeft(participant: Participant) {
        // remove returns null when the ID was absent, the only case logged; the map is then
        // unchanged.
        if (participantsById.remove(participant.id) == null) {
            Log.e(TAG, "Got onParticipantLeft for non-existent participant ${participant.id}")
        }
    }

    fun onParticipantJoined(participant: Participant) {
        // A local participant arriving under a new ID replaces the old local entry instead of
        // sitting beside it: if local was A and the event carries local B, A is removed and B
        // inserted.
        if (participant.info.isLocal && participant.id != localParticipant.id) {
            // The local participant ID has changed.
            Log.i(TAG, "onParticipantJoined: Local participant ID changed to ${participant.id}")
            participantsById.remove(localParticipant.id)
            participantsById[participant.id] = participant
        } else {
            // put returns the previous value; a non-null result for a remote participant is a
            // duplicate join, which is logged but still overwritten. A repeated join for the local
            // ID is not logged.
            if (participantsById.put(participant.id, participant) != null &&
                !participant.info.isLocal
            ) {
                Log.e(TAG, "Got onParticipantJoined for existing participant ${participant.id}")
            }
        }
        // Runs after the map update, so localParticipant follows the newest local event whether or
        // not its ID changed.
        if (participant.info.isLocal) {
            localParticipant = participant
        }
    }

    fun onParticipantUpdated(participant: Participant) {
        if (participant.info.isLocal && participant.id != localParticipant.id) {
            // The local participant ID has changed.
            Log.i(TAG, "onParticipantUpdated: Local participant ID changed to ${participant.id}")
            participantsById.remove(localParticipant.id)
            participantsById[participant.id] = participant
        } else {
            // Unlike a join, a missing entry is the unexpected case here; the participant is still
            // inserted, so an update for an unknown ID adds it.
            if (participantsById.put(participant.id, participant) == null) {
                Log.e(TAG, "Got onParticipantUpdated for non-existent participant ${participant.id}")
            }
        }
        if (participant.info.isLocal) {
            localParticipant = participant
        }
    }

    fun onActiveSpeakerChanged(newActiveSpeaker: Participant?) {
        this.activeSpeaker = newActiveSpeaker
    }

    fun onSubscriptionsUpdated(newSubscriptions: Map<ParticipantId, SubscriptionSettings>) {
        this.subscriptions = newSubscriptions
    }

    fun onRemoteParticipantsAudioLevel(
        newParticipantsAudioLevel: Map<ParticipantId, Float>
    ) {
        this.participantsAudioLevel = newParticipantsAudioLevel
    }

    fun onLocalAudioLevel(newLocalAudioLevel: Float) {
        this.localAudioLevel = newLocalAudioLevel
    }

    fun onSubscriptionProfilesUpdated(
        newSubscriptionProfiles: Map<SubscriptionProfile, MediaSubscriptionSettings>
    ) {
        this.subscriptionProfiles = newSubscriptionProfiles
    }

    fun onAvailableDevicesUpdated(newAvailableDevices: AvailableDevices) {
        this.availableDevices = newAvailableDevices
    }

    fun onParticipantCountsUpdated(newParticipantCounts: ParticipantCounts) {
        this.participantCounts = newParticipantCounts
    }

    fun onNetworkStatsUpdated(newNetworkStats: NetworkStats) {
        this.networkStats = newNetworkStats
    }
}
