/*
 * Cancels the panel controller, logs a "panel_cancelled" event, then records a "store" analytics
 * event with zero rule count.
 */
package unnamed

internal class AddPersonaReference(
    private val callbacks: ChatPanelCallbacks
) : Function0<Unit> {
    override fun invoke() {
        callbacks.controller.panelController.cancel()
        callbacks.controller.logEvent("panel_cancelled")
        Analytics.track(callbacks.controller.context, "store", gmRuleCount = 0, gmRuleSource = "")
    }
}
