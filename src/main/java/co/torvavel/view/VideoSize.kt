package co.torvavel.view

/**
 * The size of the video shown in a [VideoTextureView].
 */
data class VideoSize(val width: Int, val height: Int)
