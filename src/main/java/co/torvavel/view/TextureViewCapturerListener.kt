/*
 * Passes capturer resolution changes to the texture view: stores the size, notifies any listener,
 * then updates the transform.
 */
package co.torvavel.view

import co.torvavel.capture.VideoTrackCapturerToSurface

internal class TextureViewCapturerListener(private val textureView: VideoTextureView) : VideoTrackCapturerToSurface.Listener
{
    override fun onResolutionChanged(width: Int, height: Int)
    {
        textureView.videoSize = VideoSize(width, height)
        textureView.listener.get()?.onResolutionChanged(width, height)
        // Runs only after videoSize holds the new width and height.
        textureView.updateTransform()
    }
}
