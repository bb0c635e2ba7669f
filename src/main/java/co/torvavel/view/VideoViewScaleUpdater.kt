package co.torvavel.view

import kotlinx.coroutines.CoroutineScope

/**
 * A coroutine body that applies a scale mode to a [VideoView]'s renderer.
 */
internal class VideoViewScaleUpdater(private val view: VideoView, private val scaleMode: VideoView.VideoScaleMode) : suspend (CoroutineScope) -> Unit
{
    override suspend fun invoke(scope: CoroutineScope)
    {
        // Skipped when the view has no renderer, so this scale mode is not applied later.
        view.videoRenderer?.setScalingType(scaleMode.rendererScaleType)
    }
}
