package co.torvavel.model

/**
 * Controls who will receive a message.
 */
sealed class Recipient {
    /**
     * The message will be sent to all participants in the call.
     */
    object All : Recipient()

    /**
     * The message will be sent to a specific participant.
     */
    data class Participant(
        val id: ParticipantId
    ) : Recipient()
}
