package co.torvavel.model.customtrack

import android.view.Surface

/**
 * Kept in an AtomicReference; only Active carries a Surface, which getSurface returns.
 */
internal sealed interface CustomVideoSourceState {
    /** Track exists, but never initialized. */
    object Created : CustomVideoSourceState

    /** Track is initialized to receive frames and can be modified. */
    class Active(val surface: Surface) : CustomVideoSourceState

    /** Track was initialized but is now released and cannot be modified. */
    object Released : CustomVideoSourceState
}
