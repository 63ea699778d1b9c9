/*
 * Adapts a Runnable to a no-argument Kotlin function by forwarding invoke to run.
 */
package unnamed

class RunnableFunction(private val receiver: Runnable) : () -> Unit {
    override fun invoke() {
        receiver.run()
    }
}
