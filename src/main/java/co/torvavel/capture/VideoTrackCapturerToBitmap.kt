package co.torvavel.capture

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import co.torvavel.model.MediaStreamTrack
import co.torvavel.model.MediaTrackSink
import co.torvavel.util.EglUtils
import co.torvavel.util.NativeTrackManager
import co.torvavel.webrtc.EglBase
import co.torvavel.webrtc.GlRectDrawer
import co.torvavel.webrtc.VideoTrack

/**
 * Captures frames from the given video track to a bitmap.
 *
 * Typical use:
 * 1. Create an instance and assign it a video track via the [track] property. All
 *    frames rendered can be grabbed as a bitmap via [captureFrame].
 * 2. Once you're finished, call [release] to clean up resources.
 *
 * You can also change the track after creation with the [track] property. This saves
 * the renderering pipeline from being re-created.
 */
class VideoTrackCapturerToBitmap @JvmOverloads constructor(
    appContext: Context,
    private val handler: Handler = Handler(Looper.getMainLooper())
) : MediaTrackSink {
    /**
     * Callback used when [captureFrame] is invoked to receive the most recent
     * frame as a bitmap.
     */
    fun interface Callback {
        /**
         * Called when the video track frame has been retrieved as a bitmap.
         *
         * Called on the [handler] thread.
         */
        fun onImageCaptured(image: Bitmap)
    }

    /**
     * Null after release; the track listener reads this to decide whether sinks are attached.
     */
    private var renderer: EglFrameRenderer? = null

    private val trackManager = NativeTrackManager(
        appContext.applicationContext,
        object : NativeTrackManager.Listener {
            // Tells the track manager whether a sink exists to attach when a track is acquired.
            override val isRendererActive: Boolean
                get() = renderer != null

            override fun onTrackAcquired(track: VideoTrack) {
                // No-op once released, so a late track acquisition does not feed a released
                // renderer.
                renderer?.let(track::addSink)
            }

            // The sink is removed before the track goes away so frames stop arriving first.
            override fun onTrackReleaseImminent(track: VideoTrack) {
                renderer?.let(track::removeSink)
            }
        }
    )

    /**
     * The video track to capture frames from.
     */
    override var track: MediaStreamTrack?
        get() = trackManager.track
        set(value) { trackManager.track = value }

    /**
     * The renderer is created in init, before any track can be set through the property.
     */
    init {
        Log.i(TAG, "Creating renderer")
        renderer = EglFrameRenderer().apply {
            init(EglUtils.eglBase.eglBaseContext, EglBase.CONFIG_PLAIN, GlRectDrawer())
        }.also {
            // The start task is read before taking the lock; the post is guarded by handlerLock so
            // the render handler cannot be swapped or cleared mid-post.
            val runnable = it.startTask
            synchronized(it.handlerLock) {
                // If the render handler is already null, the start task is silently not posted.
                it.renderHandler?.post(runnable)
            }
        }
    }

    /**
     * Release any resources associated with this renderer.
     *
     * After calling, `this` shouldn't be used.
     */
    fun release() {
        // The native track is released first, while renderer is still set, so the sink is detached
        // before the renderer is destroyed.
        trackManager.releaseNativeTrack()

        Log.i(TAG, "Destroying renderer")
        renderer?.release()
        renderer = null
    }

    /**
     * Get the most recently rendered video frame as a bitmap.
     *
     * The bitmap will be posted back to your application using the [Handler]
     * that was provided in the constructor. If no handler was provided, it will
     * be received on the main/UI thread.
     *
     * Calling this multiple times in quick successsion may return the same result
     * because the video source may not have rendered a new frame in time.
     * Capturing new frames is always asynchronous. If you need to be really
     * certain you've got a new bitmap each time, the [onImageCaptured] callback
     * should check either the width & height, or a timestamp of the frame capture
     * time (which you'd generate e.g. via `Date()`).
     */
    fun captureFrame(callback: Callback) {
        // Throws NullPointerException if called after release, because renderer is null then.
        renderer!!.addFrameListener { callback.invokeCallback(it) }
    }

    /**
     * Posts the [Bitmap] result back to the [handler] the [callback]
     * wants to be posted on.
     */
    private fun Callback.invokeCallback(result: Bitmap) {
        // Hops to the caller-chosen handler, so onImageCaptured never runs on the render thread.
        handler.post { onImageCaptured(result) }
    }
}

private const val TAG = "CapturerToBitmap"
