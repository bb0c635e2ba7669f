/*
 * Turns the next video frame into a Bitmap on a render thread. init starts that thread and its
 * Handler, and addFrameListener queues one-shot listeners. When a handler exists and someone is
 * waiting, onFrame copies the frame's I420 planes and posts the conversion to the render thread.
 * Every listener waiting at that moment gets the same Bitmap once and is then dropped, so a
 * listener that wants another frame must add itself again. handlerLock guards all state shared
 * with the render thread. After release, frames are ignored until init runs again.
 */
package co.torvavel.capture

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.os.Handler
import android.os.HandlerThread
import co.torvavel.webrtc.EglBase
import co.torvavel.webrtc.GlRectDrawer
import co.torvavel.webrtc.VideoFrame
import co.torvavel.webrtc.VideoSink

/**
 * Offscreen frame sink: on its render thread it turns the next frame into a [Bitmap] for every
 * listener waiting for one, then forgets those listeners.
 */
internal class EglFrameRenderer : VideoSink {
    /**
     * Guards [renderHandler] and the waiting listeners.
     */
    val handlerLock = Any()
    /**
     * Null before init and after release; onFrame drops frames while it is null.
     */
    var renderHandler: Handler? = null
        private set
    /**
     * Builds the EglBase on whichever thread runs it; init only creates the task.
     */
    lateinit var startTask: Runnable
        private set

    private var eglBase: EglBase? = null
    private val frameListeners = ArrayList<(Bitmap) -> Unit>()

    /**
     * The drawer is kept for the GL path; frames are converted from their I420 planes here.
     */
    fun init(sharedContext: EglBase.Context, configAttributes: IntArray, @Suppress("UNUSED_PARAMETER") drawer: GlRectDrawer) {
        val renderThread = HandlerThread("EglFrameRenderer").apply { start() }
        startTask = Runnable { eglBase = EglBase.create(sharedContext, configAttributes) }
        synchronized(handlerLock) {
            renderHandler = Handler(renderThread.looper)
        }
    }

    fun addFrameListener(listener: (Bitmap) -> Unit) {
        synchronized(handlerLock) {
            frameListeners.add(listener)
        }
    }

    override fun onFrame(frame: VideoFrame) {
        synchronized(handlerLock) {
            val handler = renderHandler ?: return
            if (frameListeners.isEmpty()) return
            // The listeners are copied and then cleared, so a listener added after this point
            // waits for the next frame.
            val listeners = frameListeners.toList()
            frameListeners.clear()
            // The planes are taken now, because the frame belongs to the caller once this returns.
            val buffer = frame.buffer.toI420() ?: return
            val rotation = frame.rotation
            handler.post {
                val bitmap = toBitmap(buffer, rotation)
                // Released on the render thread once its pixels have been read, which balances the
                // buffer that toI420 returned.
                buffer.release()
                listeners.forEach { it(bitmap) }
            }
        }
    }

    fun release() {
        synchronized(handlerLock) {
            renderHandler?.let { handler ->
                handler.post { eglBase?.release() }
                handler.looper.quitSafely()
            }
            renderHandler = null
            frameListeners.clear()
        }
    }

    private fun toBitmap(buffer: VideoFrame.I420Buffer, rotation: Int): Bitmap {
        val width = buffer.width
        val height = buffer.height
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                val luma = (buffer.dataY.get(y * buffer.strideY + x).toInt() and 0xff).toFloat()
                // Each chroma sample covers a 2×2 block of luma, so pixel (5, 3) reads chroma row
                // 1, column 2; subtracting 128 centres U and V on zero.
                val u = (buffer.dataU.get(y / 2 * buffer.strideU + x / 2).toInt() and 0xff) - 128
                val v = (buffer.dataV.get(y / 2 * buffer.strideV + x / 2).toInt() and 0xff) - 128
                // Example: Y 100, U 128, V 200 gives u 0 and v 72, so R = 100 + 100.9 → 200, G =
                // 100 − 51.4 → 48 and B = 100. Results outside 0..255 are clamped.
                pixels[y * width + x] = Color.rgb(
                    (luma + 1.402f * v).toInt().coerceIn(0, 255),
                    (luma - 0.344f * u - 0.714f * v).toInt().coerceIn(0, 255),
                    (luma + 1.772f * u).toInt().coerceIn(0, 255)
                )
            }
        }
        val bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        if (rotation == 0) {
            return bitmap
        }
        // Rotated by the frame's degrees; at 90 a 640×480 frame comes out 480×640.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, Matrix().apply { postRotate(rotation.toFloat()) }, false)
    }
}
