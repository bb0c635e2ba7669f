package co.torvavel.settings

import co.torvavel.util.UpdateSerializer
import kotlinx.serialization.Serializable

/**
 * This type represents the update operation to modifiable settings.
 */
@Serializable(with = UpdateSerializer::class)
interface Update<out T>
