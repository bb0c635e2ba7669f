package co.torvavel.view

import kotlinx.coroutines.CoroutineScope

/**
 * A coroutine body that applies a mirror state to a [VideoView]'s renderer.
 */
internal class VideoViewMirrorUpdater(private val view: VideoView, private val mirror: Boolean) : suspend (CoroutineScope) -> Unit
{
    override suspend fun invoke(scope: CoroutineScope)
    {
        // Does nothing while the view has no renderer; the mirror state is not retained here.
        view.videoRenderer?.setMirror(mirror)
    }
}
