package co.torvavel.util

/**
 * Wrapper around data of type [E] with locking.
 */
internal class LockedData<E>(private val data: E) {
  /**
   * The lock guards only access made through it; a reference kept after the action returns is
   * unprotected.
   */
  fun <R> lock(action: (E) -> R): R {
    synchronized(this) {
      return action(data)
    }
  }

  fun get(): E = data
}
