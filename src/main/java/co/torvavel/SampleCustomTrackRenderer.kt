/*
 * Draws test frames onto a custom video source surface in a loop at about 30 frames per second.
 * Each frame shows a red square rotating on a blue background, plus the frame count and elapsed
 * time. The loop ends only when the surface is gone, and it blocks the calling thread until then.
 */
package co.torvavel

import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.util.Log
import co.torvavel.model.customtrack.CustomTrackName
import co.torvavel.model.customtrack.CustomVideoSourceSurface

class SampleCustomTrackRenderer(
	private val surface: CustomVideoSourceSurface,
	private val trackName: CustomTrackName,
	private val paint: Paint
) : () -> Unit {
	override fun invoke() {
		val renderStartTimeNanos = SystemClock.elapsedRealtimeNanos()
		val desiredFrameRate = 30L
		// At 30 fps this is about 33,333,333 ns per frame.
		val nanosPerFrame = 1000000000.0 / desiredFrameRate
		var frameCount = 0

		while (true) {
			// If we were stopped, clean up
			val elapsedNanos = (SystemClock.elapsedRealtimeNanos() - renderStartTimeNanos).toDouble()
			// A null surface is the stop signal.
			val currentSurface = surface.getSurfaceOrNull() ?: run {
				Log.i("CallClient", "Cleaning up sample custom track")
				break
			}
			val canvas = currentSurface.lockHardwareCanvas()

			// Clear the canvas
			canvas.drawColor(0xFF0000FF.toInt()) // Blue background

			// Draw a rotating square
			canvas.save()
			// The square turns one degree per 5 ms, so a full turn takes 1.8 s, pivoting at (320,
			// 240).
			canvas.rotate(((elapsedNanos / 5_000_000.0) % 360).toFloat(), 320f, 240f)
			paint.color = Color.RED
			canvas.drawRect(100f, 100f, 200f, 200f, paint)
			canvas.restore()

			// Draw frame count and elapsed time
			paint.color = Color.WHITE
			paint.textSize = 24f
			canvas.drawText("Frame $frameCount", 200f, 300f, paint)
			canvas.drawText(
				String.format("Elapsed: %.3f secs", (elapsedNanos / 1_000_000_000.0)), 200f, 400f, paint
			)

			currentSurface.unlockCanvasAndPost(canvas)
			++frameCount

			// Basic frame rate control
			val totalElapsedTimeNanos = (SystemClock.elapsedRealtimeNanos() - renderStartTimeNanos).toDouble()
			// Frame n is due by n × 33.3 ms, so after frame 3 the target is 100 ms.
			val expectedElapsedNanos = frameCount * nanosPerFrame
			// When behind schedule, it logs and draws the next frame at once; otherwise it sleeps
			// the gap, truncated to whole milliseconds.
			if (expectedElapsedNanos < totalElapsedTimeNanos) {
				Log.e("CallClient", "Sample custom track ${trackName.name}: Can't render frames quickly enough!")
			} else {
				val remainingFrameTimeMs = ((expectedElapsedNanos - totalElapsedTimeNanos) / 1000000).toLong()
				Thread.sleep(remainingFrameTimeMs)
			}
		}
	}
}
