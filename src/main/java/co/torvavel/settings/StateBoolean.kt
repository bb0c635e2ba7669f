/*
 * Maps a Boolean onto the shared Enable or Disable instance, cast to Update of any type.
 */
package co.torvavel.settings

sealed interface StateBoolean {
    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun <T> from(value: Boolean): Update<T> {
            return if (value) Enable.INSTANCE as Update<T> else Disable.INSTANCE as Update<T>
        }
    }
}
