/*
 * Adapts an InputView into a no-argument function that shows its engine-initializing toast.
 */
package unnamed

/** Function reference to [InputView.showEngineInitializingToast]. */
class EngineInitToastRef(private val inputView: InputView) : () -> Unit {

    override fun invoke() {
        inputView.showEngineInitializingToast()
    }
}
