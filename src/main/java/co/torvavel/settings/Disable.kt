package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * Implements both Update<T> and StateBoolean, so one value can fill either role.
 */
@Serializable
public class Disable<T> internal constructor() : Update<T>, StateBoolean {
    public companion object {
        // Shared instance, usable for any type argument.
        internal val INSTANCE: Disable<Any> = Disable()
    }
}
