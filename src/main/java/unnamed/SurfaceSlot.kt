/*
 * Tracks an IME target and its surface state; every change of target, including reset to null,
 * puts the surface back to NONE, while setSurface changes only the surface.
 */
package unnamed

internal class SurfaceSlot {
    var target: ImeState? = null
        private set
    var surface: SurfaceState = SurfaceState.NONE
        private set
    fun setTarget(state: ImeState?) {
        target = state
        surface = SurfaceState.NONE
    }

    fun attachTarget(state: ImeState?) {
        target = state
        surface = SurfaceState.NONE
    }

    fun reset() {
        target = null
        surface = SurfaceState.NONE
    }

    fun setSurface(next: SurfaceState) {
        surface = next
    }
}
