package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * Reset to the default values
 */
@Serializable
class FromDefaults<T>: Update<T>
