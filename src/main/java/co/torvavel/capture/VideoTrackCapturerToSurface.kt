package co.torvavel.capture

import android.content.Context
import android.util.Log
import android.view.Surface
import co.torvavel.model.MediaStreamTrack
import co.torvavel.model.MediaTrackSink
import co.torvavel.util.EglUtils
import co.torvavel.util.NativeTrackManager
import co.torvavel.webrtc.EglBase
import co.torvavel.webrtc.GlRectDrawer
import co.torvavel.webrtc.RendererCommon
import co.torvavel.webrtc.SurfaceEglRenderer
import co.torvavel.webrtc.VideoTrack

/**
 * Captures frames from the given video track to a [Surface]
 *
 * Typical use:
 * 1. Create an instance and assign it a video track via the [track] property.
 * 2. Once you're finished, call [release] to clean up resources.
 *
 * You can also change the track after creation with the [track] property. This saves
 * the renderering pipeline from being re-created.
 */
class VideoTrackCapturerToSurface(
    appContext: Context,
    surface: Surface,
    private val listener: Listener?
) : MediaTrackSink {
    /**
     * Reports the displayed resolution, already swapped for rotation.
     */
    interface Listener {
        fun onResolutionChanged(width: Int, height: Int)
    }

    /**
     * Null after release; isRendererActive and the sink callbacks key off this.
     */
    private var renderer: SurfaceEglRenderer? = null

    private val trackManager = NativeTrackManager(
        appContext.applicationContext,
        object : NativeTrackManager.Listener {
            override val isRendererActive: Boolean
                get() = renderer != null

            // Attaches the renderer as a sink only while it has not been released.
            override fun onTrackAcquired(track: VideoTrack) {
                renderer?.let(track::addSink)
            }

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

    init {
        Log.i(TAG, "Creating renderer")
        renderer = SurfaceEglRenderer("MediaTrackCapturer").apply {
            init(
                EglUtils.eglBase.eglBaseContext,
                object : RendererCommon.RendererEvents {
                    override fun onFirstFrameRendered() {
                        Log.i(TAG, "First frame rendered")
                    }

                    override fun onFrameResolutionChanged(
                        videoWidth: Int,
                        videoHeight: Int,
                        rotation: Int
                    ) {
                        Log.i(TAG, "onFrameResolutionChanged($videoWidth, $videoHeight, $rotation)")
                        // At 90 or 270 degrees the frame is shown sideways, so width and height
                        // are swapped; e.g. 640x480 rotated 90 reports 480x640.
                        if (rotation == 90 || rotation == 270) {
                            listener?.onResolutionChanged(videoHeight, videoWidth)
                        } else {
                            listener?.onResolutionChanged(videoWidth, videoHeight)
                        }
                    }
                },
                EglBase.CONFIG_PLAIN,
                GlRectDrawer(),
            )

            // Binds rendering to the caller's Surface straight after init, so frames have a target
            // as soon as a track is attached.
            createEglSurface(surface)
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
}

private const val TAG = "CapturerToSurface"
