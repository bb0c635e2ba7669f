package co.torvavel.view

import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import co.torvavel.capture.VideoTrackCapturerToSurface
import co.torvavel.model.MediaStreamTrack
import co.torvavel.model.MediaTrackSink
import co.torvavel.util.MainThreadUtil
import java.util.concurrent.atomic.AtomicReference

/**
 * Shows the video of a [MediaStreamTrack] on a [TextureView], scaled to fit and centred. Frames
 * are rendered while the view's surface texture is available.
 */
class VideoTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : TextureView(context, attrs), TextureView.SurfaceTextureListener, MediaTrackSink {

    /**
     * Told of each change of the video resolution.
     */
    val listener = AtomicReference<VideoTrackCapturerToSurface.Listener?>(null)

    /**
     * Stays 0 by 0 until the video size is first set; while either side is zero, updateTransform
     * leaves the transform alone.
     */
    var videoSize = VideoSize(0, 0)
        internal set

    private var capturer: VideoTrackCapturerToSurface? = null

    override var track: MediaStreamTrack? = null
        set(value) {
            field = value
            // The capturer exists only while the surface texture is available, so the track is
            // also stored here for the next capturer.
            capturer?.track = value
        }

    init {
        surfaceTextureListener = this
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // Each new surface texture gets a new capturer, which is handed the track stored so far.
        capturer = VideoTrackCapturerToSurface(context, Surface(surface), TextureViewCapturerListener(this))
        capturer?.track = track
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        updateTransform()
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        capturer?.release()
        capturer = null
        // Returning true lets the TextureView release the SurfaceTexture itself; the capturer
        // drawing into it is already released.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    /**
     * Scales the stretched texture back to the video's aspect ratio, fitting it inside the view.
     */
    internal fun updateTransform() {
        val size = videoSize
        if (size.width == 0 || size.height == 0 || width == 0 || height == 0) {
            return
        }
        // For example, a 1000x500 view and a 640x480 video give scale = min(1.5625, 1.0417) =
        // 1.0417.
        val scale = minOf(width.toFloat() / size.width, height.toFloat() / size.height)
        val matrix = Matrix().apply {
            // With those numbers the factors are 0.667 and 1.0, so the video is 667 pixels wide
            // and centred, with bars at the sides.
            setScale(size.width * scale / width, size.height * scale / height, width / 2f, height / 2f)
        }
        MainThreadUtil.postOrRun { setTransform(matrix) }
    }
}
