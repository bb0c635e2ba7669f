package co.torvavel.util

import android.util.Log
import co.torvavel.webrtc.EglBase

internal object EglUtils {
  /**
   * Created on first access and shared afterwards; if creation throws, each later access tries
   * again.
   */
  private val eglBaseLazy = lazy { EglBase.create() }

  val eglBase: EglBase
    get() = eglBaseLazy.value

  /**
   * Returns the [EglBase.Context] for Daily's EGL base context, and returns
   * null if received a [Throwable].
   */
  fun eglBaseContextOrNull(): EglBase.Context? {
    // Catches Throwable so that an EGL setup failure gives null and callers can render without a
    // shared context.
    return try {
      eglBase.eglBaseContext
    } catch (t: Throwable) {
      Log.e("EglUtils", "Failed to initialize EGL", t)
      null
    }
  }
}
