/*
 * Runs a media-projection screen capture sized to the full screen and keeps that size in step with
 * content resizes and orientation changes. The owner must call initialize with a
 * SurfaceTextureHelper before startCapture, because startCapture schedules work on that helper's
 * handler. stopCapture and dispose also post their work to that handler's thread. While capture
 * runs, a runnable on the handler re-sends the current frame every 200 ms whenever at most one new
 * frame arrived since its last check, so consumers keep getting frames from a still screen. Resize
 * and orientation events both go through maybeChangeCaptureFormat, which compares the screen size
 * with captureFormat and swaps the virtual display's size and surface only when it differs.
 */
package co.torvavel.util

import android.content.Context
import android.content.Intent
import android.hardware.display.VirtualDisplay
import android.media.projection.MediaProjection
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.OrientationEventListener
import android.view.Surface
import android.view.WindowManager
import co.torvavel.internal.screen.DailyScreenCapturerAndroid
import co.torvavel.webrtc.CapturerObserver
import co.torvavel.webrtc.ScreenCapturerAndroid
import co.torvavel.webrtc.SurfaceTextureHelper
import java.lang.reflect.Field

/**
 * Handle the screen capture.
 *
 * Apply the current screen dimension to the media projection.
 * Fire a force frame in case there's no new frames available to be sent.
 */
internal class ScreenVideoCapturer(
    private val appContext: Context,
    mediaProjectionPermissionResultData: Intent,
    private val onScreenCapturerEnded: () -> Unit
) {

    private val windowManager =
        appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    private val captureFps = 30

    /**
     * onStop reports the end of capture to the owner, a content resize re-checks the screen size,
     * and a visibility change is only logged.
     */
    private val capturer =
        DailyScreenCapturerAndroid(
            mediaProjectionPermissionResultData,
            object : MediaProjection.Callback() {
                override fun onStop() {
                    Log.i(TAG, "Media projection stopped.")
                    onScreenCapturerEnded()
                }

                override fun onCapturedContentResize(width: Int, height: Int) {
                    Log.i(TAG, "Media projection onCapturedContentResize $width x $height.")
                    maybeChangeCaptureFormat()
                }

                override fun onCapturedContentVisibilityChanged(isVisible: Boolean) {
                    Log.i(TAG, "Media projection onCapturedContentVisibilityChanged $isVisible.")
                }
            }
        )

    private var surfaceTextureHelper: SurfaceTextureHelper? = null
    /**
     * Holds the last configuration orientation seen, so only a real portrait/landscape flip
     * triggers a format check, not every small tilt the sensor reports.
     */
    private var orientation: Int = appContext.resources.configuration.orientation
    /**
     * Holds the size last applied and stays null until startCapture; maybeChangeCaptureFormat
     * skips all work when the current screen size equals it.
     */
    private var captureFormat: ScreenSize? = null
    /**
     * Read and written only inside a block on the helper's handler, so a repeated stopCapture is
     * logged and ignored.
     */
    private var stopped = false

    private val staticFrameInjectionRunnable: Runnable = object : Runnable {
        // Holds the numCapturedFrames value seen on the previous run.
        private var lastFrameCount = 0L
        override fun run() {
            val newCapturedFramesCount = capturer.numCapturedFrames

            surfaceTextureHelper?.apply {
                // The capturer.numCapturedFrames can return the same value
                // if no new frames have been captured.
                val lastCapturedFramesDiff = newCapturedFramesCount - lastFrameCount
                // Example: the count goes from 40 to 41, the diff is 1 and a frame is forced; from
                // 40 to 45 the diff is 5 and nothing is forced.
                if (lastCapturedFramesDiff <= 1) {
                    forceFrame()
                }
            }

            lastFrameCount = newCapturedFramesCount
            // Send a new frame if needed, every 200ms.
            surfaceTextureHelper?.handler?.postDelayed(this, 200)
        }
    }

    private val orientationListener: OrientationEventListener =
        object : OrientationEventListener(appContext) {
            // The angle argument is ignored, and only the configuration orientation is compared.
            override fun onOrientationChanged(orientation: Int) {
                val currentOrientation = appContext.resources.configuration.orientation
                if (this@ScreenVideoCapturer.orientation == currentOrientation) {
                    return
                }
                this@ScreenVideoCapturer.orientation = currentOrientation
                maybeChangeCaptureFormat()
            }
        }

    init {
        // Listening starts at construction; on a device that cannot detect orientation, only
        // projection resize callbacks drive format changes.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable()
        }
    }

    /**
     * Before initialize there is no handler, so only the orientation listener is disabled.
     * Otherwise disposal of the capturer, then of the helper, is posted to the helper's thread.
     */
    fun dispose() {
        val helper = surfaceTextureHelper
        if (helper == null) {
            orientationListener.disable()
            return
        }

        helper.handler.post {
            capturer.dispose()
            helper.dispose()
        }
    }

    /**
     * Stores the starting size as captureFormat so later events with an equal size are ignored;
     * initialize must already have set surfaceTextureHelper.
     */
    fun startCapture() {
        val screenSize = getScreenSize()
        captureFormat = screenSize

        capturer.startCapture(
            screenSize.width,
            screenSize.height,
            captureFps
        )

        surfaceTextureHelper!!.handler.postDelayed(staticFrameInjectionRunnable, 200)
    }

    fun stopCapture() {
        val surfaceTextureHelper = surfaceTextureHelper
        // Without a helper nothing was scheduled on a handler, so only the orientation listener
        // needs disabling.
        if (surfaceTextureHelper == null) {
            orientationListener.disable()
            return
        }

        // The stop runs on the handler thread that also runs the frame-injection runnable, so once
        // its callbacks are removed here it cannot post itself again.
        surfaceTextureHelper.handler.post {
            if (stopped) {
                Log.i(TAG, "ScreenVideoCapturer has already stopped")
                return@post
            }
            stopped = true
            surfaceTextureHelper.handler.removeCallbacks(staticFrameInjectionRunnable)

            orientationListener.disable()
            capturer.stopCapture()
            Log.i(TAG, "Stopping to inject new frames.")
        }
    }

    fun initialize(surfaceTextureHelper: SurfaceTextureHelper, observer: CapturerObserver) {
        this.surfaceTextureHelper = surfaceTextureHelper
        capturer.initialize(surfaceTextureHelper, appContext, observer)
    }

    @Suppress("DEPRECATION")
    private fun getScreenSize(): ScreenSize {
        // Below API 30 the real metrics of the default display are used, and from API 30 the
        // maximum window bounds; both report width and height for the current rotation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getRealMetrics(displayMetrics)

            return ScreenSize(displayMetrics.widthPixels, displayMetrics.heightPixels)
        } else {
            val screenWidth = windowManager.maximumWindowMetrics.bounds.width()
            val screenHeight = windowManager.maximumWindowMetrics.bounds.height()
            Log.i(TAG, "Current window metrics ${screenWidth} x ${screenHeight}")

            return ScreenSize(screenWidth, screenHeight)
        }
    }

    private fun applyCaptureFormat(screenSize: ScreenSize) {
        Log.i(TAG, "Changing the screen capture format.")
        // Reads ScreenCapturerAndroid's private virtualDisplay field by reflection;
        // getDeclaredField throws if the field is absent, and maybeChangeCaptureFormat catches
        // that.
        val virtualDisplayField: Field? = ScreenCapturerAndroid::class.java.getDeclaredField("virtualDisplay")

        virtualDisplayField?.isAccessible = true

        val virtualDisplay = virtualDisplayField?.get(capturer)

        Log.i(TAG, "SetTextureSize ${screenSize.width} x ${screenSize.height}")

        val display = (virtualDisplay as? VirtualDisplay)

        // The texture gets the same dimensions that the display is resized to below.
        surfaceTextureHelper?.setTextureSize(
            screenSize.width,
            screenSize.height
        )

        display?.resize(screenSize.width, screenSize.height, 400)

        // The surface it replaces is released once the display no longer draws into it.
        val previousSurface = display?.surface
        // A new Surface over the helper's texture makes the display draw at the new size.
        display?.surface = Surface(surfaceTextureHelper?.surfaceTexture)
        previousSurface?.release()
    }


    /**
     * Example: rotating a 1080 x 2400 screen yields 2400 x 1080, which is applied; a second
     * callback with 2400 x 1080 returns early. captureFormat is set before applying, so a failed
     * apply is not retried for that size, and any exception is only logged.
     */
    private fun maybeChangeCaptureFormat() {
        try {
            val screenSize = getScreenSize()
            if (captureFormat != null &&
                screenSize.width == captureFormat!!.width &&
                screenSize.height == captureFormat!!.height
            ) {
                Log.i(TAG, "Already applied the selected dimension!")
                return
            }

            captureFormat = screenSize

            applyCaptureFormat(screenSize)
        } catch (e: Exception) {
            Log.e(TAG, "Failed when trying to change the capture format!")
        }
    }
}

private const val TAG = "ScreenVideoCapturer"
