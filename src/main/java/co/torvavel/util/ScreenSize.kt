package co.torvavel.util

/**
 * The size of the screen in pixels.
 */
internal data class ScreenSize(val width: Int, val height: Int)
