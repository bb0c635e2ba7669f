package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * Enables the setting it is applied to.
 */
@Serializable
class Enable<T>: Update<T>, StateBoolean {
    companion object {
        /**
         * Enable holds no state, so one shared instance serves every type argument.
         */
        internal val INSTANCE = Enable<Any>()
    }
}
