package co.torvavel.util

import android.os.Handler
import android.os.Looper

/**
 * Convenient utilities for dealing with the main thread.
 */
internal object MainThreadUtil {
  private val mainLooper: Looper = Looper.getMainLooper()

  /**
   * Bound to the main looper, so posted actions always run on the UI thread, whatever thread calls
   * post.
   */
  private val mainHandler: Handler = Handler(mainLooper)

  /**
   * Posts [action] to be executed on the main thread.
   */
  fun post(action: Runnable) {
    mainHandler.post(action)
  }

  /**
   * Runs [action] if we're already in the main thread, else posts [action]
   * to be executed on the main thread.
   */
  fun postOrRun(action: Runnable) {
    // Running inline keeps main-thread callers synchronous; from other threads the action runs
    // later, after the call returns.
    if (mainLooper.thread == Thread.currentThread()) {
      action.run()
    } else {
      post(action)
    }
  }
}
