package unnamed

import android.util.Log

/** Usage events of the keyboard, written to the log under solraVexSDK-Analytics. */
object Analytics {
    fun onCandidateChosen(state: Any) {
        Log.i("solraVexSDK-Analytics", "candidateChosen panel=${state.javaClass.simpleName}")
    }
}
