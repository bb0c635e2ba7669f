package co.torvavel.util

/**
 * Holds a value set later and queues actions until it arrives; set clears the queue, so each
 * queued action runs only once.
 */
internal class LateInitData<E> {
  private var data: E? = null

  private val pendingActions = ArrayList<(E) -> Unit>()

  fun set(newData: E) {
    var actions: List<(E) -> Unit>
    synchronized(this) {
      data = newData
      actions = ArrayList(pendingActions)
      pendingActions.clear()
    }
    // Run the pending actions outside of the lock.
    newData?.let { newData ->
      for (action in actions) {
        action(newData)
      }
    }
  }

  fun whenDataAvailable(action: (E) -> Unit) {
    // Checking the value and queueing the action under one lock means set cannot run in between
    // and miss the action.
    val data = synchronized(this) {
      val data = data
      if (data == null) {
        pendingActions.add(action)
      }
      data
    }
    // The action runs outside of the lock.
    if (data != null) {
      action(data)
    }
  }
}
