/*
 * When invoked, it calls launchBackApp with the sink's host view context and fixed login
 * arguments.
 */
package unnamed

class OpenLoginRef(private val sink: InputTextSink) : Function0<Unit> {
    override fun invoke() {
        ImeSystemHelper.launchBackApp(
            sink.hostView.context, "login", 519, ""
        )
    }
}
