/*
 * Shows a track's video by putting a renderer inside a FrameLayout. The renderer is built when the
 * view is attached and released when it is detached. A NativeTrackManager owns the track and,
 * through its listener, asks whether a renderer exists. It adds the renderer as a sink when a
 * native track is acquired and removes it just before the track is released. Scale mode, mirror
 * flag and stats listeners are held in fields, so every new renderer is set up from them at
 * attach. Their setters also push changes through coroutines launched on the main scope.
 */
package co.torvavel.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import co.torvavel.beta.VideoTrackStatsListener
import co.torvavel.model.MediaStreamTrack
import co.torvavel.model.MediaTrackSink
import co.torvavel.util.EglUtils
import co.torvavel.util.NativeTrackManager
import co.torvavel.util.StatsSurfaceViewRenderer
import co.torvavel.webrtc.RendererCommon
import co.torvavel.webrtc.VideoTrack
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Shows the video of a [MediaStreamTrack]. The renderer exists only while the view is attached to
 * a window; the track, scale mode, mirror state and stats listeners are kept across attachments.
 */
class VideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), MediaTrackSink {

    /**
     * How the video is scaled into the view.
     */
    enum class VideoScaleMode(internal val rendererScaleType: RendererCommon.ScalingType) {
        FIT(RendererCommon.ScalingType.SCALE_ASPECT_FIT),
        FILL(RendererCommon.ScalingType.SCALE_ASPECT_FILL),
    }

    internal var videoRenderer: StatsSurfaceViewRenderer? = null
        private set

    private val scope = MainScope()
    private val statsListeners = mutableListOf<VideoTrackStatsListener>()

    private val trackManager = NativeTrackManager(
        context.applicationContext,
        object : NativeTrackManager.Listener {
            // Read by the manager. It is true only between attach and detach, because
            // videoRenderer is assigned last in onAttachedToWindow and cleared in
            // onDetachedFromWindow.
            override val isRendererActive: Boolean
                get() = videoRenderer != null

            // Does nothing while no renderer exists, so a track acquired while the view is
            // detached gets no sink from here.
            override fun onTrackAcquired(track: VideoTrack) {
                videoRenderer?.let(track::addSink)
            }

            override fun onTrackReleaseImminent(track: VideoTrack) {
                videoRenderer?.let(track::removeSink)
            }
        }
    )

    override var track: MediaStreamTrack?
        get() = trackManager.track
        set(value) { trackManager.track = value }

    var videoScaleMode: VideoScaleMode = VideoScaleMode.FILL
        set(value) {
            // The field is written before the update is launched, so a renderer made at the next
            // attach starts with this mode.
            field = value
            scope.launch(block = VideoViewScaleUpdater(this, value))
        }

    var mirror: Boolean = false
        set(value) {
            field = value
            scope.launch(block = VideoViewMirrorUpdater(this, value))
        }

    fun addVideoTrackStatsListener(listener: VideoTrackStatsListener) {
        // Listeners are kept in the list so that listeners added while detached reach the next
        // renderer. The direct call covers a renderer that is already live.
        statsListeners.add(listener)
        videoRenderer?.addVideoTrackStatsListener(listener)
    }

    fun removeVideoTrackStatsListener(listener: VideoTrackStatsListener) {
        statsListeners.remove(listener)
        videoRenderer?.removeVideoTrackStatsListener(listener)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Order matters here. The renderer is set up and added before videoRenderer is assigned,
        // and the native track is acquired last, so onTrackAcquired finds a renderer to add as a
        // sink.
        val renderer = StatsSurfaceViewRenderer(context)
        renderer.init(EglUtils.eglBase.eglBaseContext, null)
        renderer.setScalingType(videoScaleMode.rendererScaleType)
        renderer.setMirror(mirror)
        statsListeners.forEach(renderer::addVideoTrackStatsListener)
        addView(renderer)
        videoRenderer = renderer
        trackManager.acquireNativeTrack()
    }

    override fun onDetachedFromWindow() {
        // The track is released first, while videoRenderer is still set, so onTrackReleaseImminent
        // can remove the renderer as a sink before the renderer itself is released.
        trackManager.releaseNativeTrack()
        videoRenderer?.let {
            removeView(it)
            it.release()
        }
        videoRenderer = null
        super.onDetachedFromWindow()
    }
}
