/*
 * Runs camera frames through a background effect on a dedicated render thread and passes the
 * rendered frames to a wrapped CapturerObserver. Capture events go to the adapter from
 * getCapturerObserver, which converts each frame to I420 FrameData and posts the frame pushes and
 * the start and stop events to the render handler, so they run in order on that thread.
 * FrameOutput calls deliverFrame with each rendered I420 buffer, which is wrapped as a VideoFrame
 * and forwarded. close queues release behind any pending work, and the render thread then quits.
 */
package co.torvavel.internal.camera

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.util.Size

import co.torvavel.model.DailyVideoProcessorConstraint
import co.torvavel.webrtc.CapturerObserver
import co.torvavel.webrtc.JavaI420Buffer
import co.torvavel.webrtc.VideoFrame

import com.banuba.sdk.effect_player.CameraOrientation
import com.banuba.sdk.frame.FramePixelBuffer
import com.banuba.sdk.frame.FramePixelBufferFormat
import com.banuba.sdk.input.StreamInput
import com.banuba.sdk.manager.BanubaSdkManager
import com.banuba.sdk.output.FrameOutput
import com.banuba.sdk.output.IOutput
import com.banuba.sdk.player.Player
import com.banuba.sdk.types.FrameData
import com.banuba.sdk.types.FullImageData

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/**
 * The constructor starts the render thread, checks the plugin, initializes the SDK once per
 * process, wires StreamInput and FrameOutput into the player and loads the effect chosen by mode.
 */
internal class BanubaVideoProcessor(
    appContext: Context,
    mode: DailyVideoProcessorConstraint,
    banubaKey: String,
    private val observer: CapturerObserver,
) : AutoCloseable {
    private val player: Player
    private val streamInput: StreamInput
    private val frameOutput: FrameOutput
    private val renderThread: HandlerThread
    private val renderHandler: Handler

    init {
        renderThread =
            HandlerThread("BanubaFilter").apply {
                start()
            }
        renderHandler = Handler(renderThread.looper)
        try {
            checkPluginVersionCode()
            // The lock and flag live in the companion, so the SDK is initialized once per process
            // even when processors are built concurrently; a failure before the flag is set leaves
            // it false, so a later construction tries again.
            synchronized(lock) {
                if (!initialized) {
                    BanubaSdkManager.initialize(appContext, banubaKey, arrayOf())
                    initialized = true
                }
            }
        } catch (e: Throwable) {
            // The render thread is already running, so a failed construction stops it.
            renderThread.quit()
            throw e
        }
        player = Player()
        streamInput = StreamInput()
        player.use(streamInput)
        frameOutput = FrameOutput(::deliverFrame)
        // With I420 output, deliverFrame can read planes 0, 1 and 2 as Y, U and V.
        frameOutput.setFormat(FramePixelBufferFormat.I420_BT601_FULL)
        player.use(frameOutput)

        // The image path is JSON-encoded so it reaches the script as a quoted, escaped string
        // literal; the blur strength is inserted as is.
        player.loadAsync("effects/background")!!.evalJs(
            when (mode) {
                is DailyVideoProcessorConstraint.BackgroundBlur ->
                    "Background.blur(${mode.strength})"
                is DailyVideoProcessorConstraint.BackgroundImage ->
                    "Background.texture(${Json.encodeToString(JsonElement.serializer(), JsonPrimitive(mode.path))})"
            },
            null,
        )
    }

    private val observerAdapter: CapturerObserver =
        object : CapturerObserver {
            override fun onCapturerStarted(success: Boolean) {
                renderHandler.post { this@BanubaVideoProcessor.notifyStarted(success) }
            }

            override fun onCapturerStopped() {
                renderHandler.post { this@BanubaVideoProcessor.notifyStopped() }
            }

            override fun onFrameCaptured(frame: VideoFrame) {
                // Maps rotation in degrees to an orientation index; for example, 270 gives 270/90
                // = 3, and 360 wraps to 0 through % 4.
                val cameraOrientation = CameraOrientation.values()[(frame.rotation / 90) % 4]
                val fullImageOrientation =
                    FullImageData.Orientation(
                        cameraOrientation,
                        false,
                        0,
                    )
                // The I420 copy is released once the posted push has read its planes, or right away
                // if building the FrameData throws.
                val buffer = frame.buffer.toI420()!!
                // FrameData is built on the calling thread but pushed later on the render thread,
                // so the I420 copy is not released until the posted block has run.
                val frameData =
                    try {
                        FrameData.create()!!.apply {
                            addFullImg(
                                FullImageData(
                                    Size(buffer.width, buffer.height),
                                    buffer.dataY,
                                    buffer.dataU,
                                    buffer.dataV,
                                    buffer.strideY,
                                    buffer.strideU,
                                    buffer.strideV,
                                    1,
                                    1,
                                    1,
                                    fullImageOrientation,
                                ),
                            )
                        }
                    } catch (e: Throwable) {
                        buffer.release()
                        throw e
                    }
                renderHandler.post {
                    this@BanubaVideoProcessor.pushFrame(frameData, frame)
                    buffer.release()
                }
            }
        }

    private fun notifyStarted(success: Boolean) {
        observer.onCapturerStarted(success)
        player.play()
    }

    private fun notifyStopped() {
        observer.onCapturerStopped()
        player.pause()
    }

    private fun pushFrame(
        frameData: FrameData,
        frame: VideoFrame,
    ) {
        streamInput.push(frameData, frame.timestampNs)
    }

    /**
     * Capture events must go to this adapter; the wrapped observer then gets start, stop and
     * rendered frames from this class.
     */
    fun getCapturerObserver() = observerAdapter

    override fun close() {
        // Release is posted rather than run directly, so frames and events already queued on the
        // render handler are handled first.
        renderHandler.post { this.release() }
    }

    private fun release() {
        player.pause()
        player.close()
        frameOutput.close()
        // quitSafely lets messages that are already due finish before the looper stops; anything
        // posted afterwards is not run.
        renderThread.quitSafely()
    }

    private fun deliverFrame(
        output: IOutput,
        buffer: FramePixelBuffer,
    ) {
        // Each plane keeps its own row stride, and no release callback is given to the wrapper.
        val wrappedBuffer =
            JavaI420Buffer.wrap(
                buffer.width,
                buffer.height,
                buffer.getPlane(0),
                buffer.getBytesPerRowOfPlane(0),
                buffer.getPlane(1),
                buffer.getBytesPerRowOfPlane(1),
                buffer.getPlane(2),
                buffer.getBytesPerRowOfPlane(2),
                null,
            )
        // Rotation is 0, and the timestamp is taken at delivery rather than from the source frame.
        val frame =
            VideoFrame(
                wrappedBuffer,
                0,
                System.nanoTime(),
            )
        observer.onFrameCaptured(frame)
        // The frame is released right after the synchronous callback, so an observer that keeps it
        // must retain it first.
        frame.release()
    }

    companion object {
        private val lock = Any()
        private var initialized = false

        fun checkPluginVersionCode() {
            val pluginVersionCode =
                try {
                    // The plugin is found by reflection, so a missing dependency shows up here as
                    // ClassNotFoundException rather than at link time.
                    val clazz = Class.forName("co.torvavel.client.videoprocessor.Internal_DailyVideoProcessorPlugin")
                    val method = clazz.getDeclaredMethod("internal_versionCode")
                    method.invoke(null) as Int
                } catch (e: ClassNotFoundException) {
                    throw RuntimeException(
                        "Video processor plugin not loaded. Please see the documentation and add " +
                            "the necessary dependency",
                        e,
                    )
                } catch (e: NoSuchMethodException) {
                    throw RuntimeException("Incompatible video processor plugin version", e)
                } catch (e: Exception) {
                    throw RuntimeException("Error initializing video processor plugin")
                }
            // Only version code 1 is accepted; any other value, higher or lower, aborts
            // construction.
            if (pluginVersionCode != 1) {
                throw RuntimeException(
                    "Incompatible video processor plugin version. Please check the documentation.",
                )
            }
        }
    }
}
