/*
 * Keeps at most one native video track pointer, retained for the assigned MediaStreamTrack, and
 * hands it to a listener as a VideoTrack. Assigning a track releases any previous pointer. A new
 * one is acquired only while the listener reports an active renderer, and callers can also acquire
 * and release directly. Each acquire registers this object with CallClientSharedContext, and each
 * release unregisters it.
 */
package co.torvavel.util

import android.content.Context
import android.util.Log
import co.torvavel.context.CallClientSharedContext
import co.torvavel.model.MediaStreamTrack
import co.torvavel.model.MediaTrackSink
import co.torvavel.webrtc.VideoTrack

/**
 * Wraps the native track retained for the current [MediaStreamTrack] as a [VideoTrack].
 */
internal class NativeTrackManager(
  private val appContext: Context,
  private val listener: Listener,
) : MediaTrackSink, CallClientSharedContext.Client {
  private var nativeTrack: NativeTrack? = null

  override var track: MediaStreamTrack? = null
    set(track) {
      // The same id, including null to null, leaves the current native track untouched.
      if (this.track?.id == track?.id) {
        return
      }
      Log.i(TAG, "Setting video track to ${track?.id}")
      releaseNativeTrack()
      field = track

      if (listener.isRendererActive) {
        acquireNativeTrack()
      }
    }

  fun releaseNativeTrack() {
    val currentNativeTrack = nativeTrack
    if (currentNativeTrack != null) {
      Log.i(TAG, "Releasing native track ${currentNativeTrack.ptr.toULong()}")
      // The listener is told before the pointer is given back, so it can detach from the track
      // first.
      listener.onTrackReleaseImminent(currentNativeTrack.webrtcTrack)
      CallClientSharedContext.releaseTrackPointer(currentNativeTrack.ptr)
    }
    nativeTrack = null
    // Runs even when no native track was held, undoing the registration made in
    // acquireNativeTrack.
    CallClientSharedContext.releaseCallClientSharedContext(this)
  }

  fun acquireNativeTrack() {
    if (nativeTrack != null) {
      throw RuntimeException("Native track already exists")
    }
    val track = this.track
    if (track == null) {
      return
    }
    Log.i(TAG, "Acquiring native track for ${track.id}")
    CallClientSharedContext.initCallClientSharedContext(this, appContext, false)
    // A null pointer leaves nativeTrack null, while the shared context stays registered until the
    // next release.
    CallClientSharedContext.getRetainedTrackPointer(track.id)?.let {
      Log.i(TAG, "Acquired native track ${track.id} (ptr ${it.toULong()})")
      val webrtcTrack = VideoTrack(it)
      listener.onTrackAcquired(webrtcTrack)
      nativeTrack = NativeTrack(it, webrtcTrack)
    }
  }

  companion object {
    private const val TAG = "NativeTrackManager"
  }

  /**
   * Notified when a native track is acquired or about to be released.
   */
  interface Listener {
    val isRendererActive: Boolean

    /**
     * Called when a native [track] has been acquired for the current track.
     */
    fun onTrackAcquired(track: VideoTrack)

    /**
     * Called right before the native [track] is released.
     */
    fun onTrackReleaseImminent(track: VideoTrack)
  }
  data class NativeTrack(
    val ptr: Long,
    val webrtcTrack: VideoTrack,
  )
}
