/*
 * Bundles a meeting session and call configuration into one serializable value.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
public data class CallJoinData(public val meetingSession: MeetingSession, public val callConfig: CallConfiguration)
