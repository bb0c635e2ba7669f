package co.torvavel.model.customtrack

import android.view.Surface
import co.torvavel.util.EglUtils
import co.torvavel.webrtc.CapturerObserver
import co.torvavel.webrtc.SurfaceTextureHelper
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference

/**
 * This custom video source class creates a surface that can be used as a custom video
 * source. The surface texture is created on the shared EGL context from EglUtils.
 *
 * @param width Custom video width.
 * @param height Custom video height.
 * */
class CustomVideoSourceSurface(
    private var width: Int,
    private var height: Int
) : CustomVideoSource() {
    /**
     * Starts as Created, so getSurface throws until internalInit has run.
     */
    private val state = AtomicReference<CustomVideoSourceState>(CustomVideoSourceState.Created)
    private var surfaceTextureHelper: SurfaceTextureHelper? = null

    override fun internalInit(trackId: UUID, observer: CapturerObserver) {
        val helper = SurfaceTextureHelper.create(
            trackId.toString(),
            EglUtils.eglBase.eglBaseContext
        ).also {
            /**
             * Frames arriving on the SurfaceTexture are forwarded to the observer.
             */
            it.setTextureSize(width, height)
            it.startListening { frame ->
                observer.onFrameCaptured(frame)
            }
        }

        /**
         * Surface through which custom video data reaches the SurfaceTexture.
         * */
        val surface = Surface(helper.surfaceTexture)
        state.set(CustomVideoSourceState.Active(surface = surface))
        surfaceTextureHelper = helper
    }

    /**
     * Releases the surface and the texture helper if the source was active.
     * */
    override fun internalRelease() {
        // getAndSet lets only one caller see Active, so the surface and helper are released at
        // most once. A call before init or a repeat call does nothing.
        when (val sourceState = state.getAndSet(CustomVideoSourceState.Released)) {
            is CustomVideoSourceState.Active -> {
                sourceState.surface.release()
                // The surface is released before the helper that owns its SurfaceTexture is
                // disposed.
                surfaceTextureHelper?.dispose()
                surfaceTextureHelper = null
            }
            else -> {}
        }
    }

    /**
     * Method used to change width and height dynamically.
     *
     * @param width Changes video source width.
     * @param height Changes video source height.
     * */
    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
        // Before init or after release the helper is null, so only the stored size changes. The
        // next internalInit applies it.
        surfaceTextureHelper?.setTextureSize(width, height)
    }

    /**
     * Use this method to get a surface to inject your data.
     * */
    fun getSurface(): Surface {
        return when (val sourceState = state.get()) {
            is CustomVideoSourceState.Active -> sourceState.surface
            is CustomVideoSourceState.Created -> throw RuntimeException(
                "Video source must be registered using addCustomVideoTrack()"
            )
            is CustomVideoSourceState.Released -> throw RuntimeException(
                "This track has already been released"
            )
        }
    }

    /**
     * Non-throwing form of getSurface: returns null unless the source is Active.
     */
    fun getSurfaceOrNull(): Surface? {
        when (val sourceState = state.get()) {
            is CustomVideoSourceState.Active -> return sourceState.surface
            else -> return null
        }
    }
}
