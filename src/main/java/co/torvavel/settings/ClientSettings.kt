/*
 * A serializable holder for the input and publishing settings. Both are required.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class ClientSettings(
    val inputSettings: InputSettings,
    val publishingSettings: PublishingSettings
)
