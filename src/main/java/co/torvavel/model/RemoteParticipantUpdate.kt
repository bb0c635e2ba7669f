/*
 * Serializable update that pairs optional permissions with optional input flags, plus a mutable
 * builder whose setters return the builder for chaining, and whose build copies both fields into a
 * new update.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
data class RemoteParticipantUpdate(val permissions: ParticipantPermissionsUpdate? = null, val inputsEnabled: RemoteInputsEnabledUpdate? = null) {
    class Builder {
        var permissions: ParticipantPermissionsUpdate? = null
        var inputsEnabled: RemoteInputsEnabledUpdate? = null

        /**
         * Any field never set stays null, which matches the constructor defaults.
         */
        fun build() =
            RemoteParticipantUpdate(
                permissions = permissions,
                inputsEnabled = inputsEnabled
            )

        fun withPermissions(value: ParticipantPermissionsUpdate): Builder = apply { permissions = value }
        fun withInputsEnabled(value: RemoteInputsEnabledUpdate): Builder = apply { inputsEnabled = value }
    }
}
