package unnamed

import android.content.Context

import android.util.Log

/** Usage events of the keyboard, written to the log under solraVexSDK-Analytics. */
object Analytics {
    fun onCandidateChosen(state: Any) {
        Log.i("solraVexSDK-Analytics", "candidateChosen panel=${state.javaClass.simpleName}")
    }

    /** Hands an event to the host app, which acts on it (for example "buy" with the plan's id). */
    fun sendEvent(context: Context, type: String, code: Int, msg: String) {
        ImeSystemHelper.launchBackApp(context, type, code, msg)
    }
}
