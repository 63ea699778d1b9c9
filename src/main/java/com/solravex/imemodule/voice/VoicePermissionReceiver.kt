/*
 * Turns the permission activity's result code into a yes or no for a callback, and any code other
 * than RESULT_GRANTED means denied.
 */
package com.solravex.imemodule.voice

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver

class VoicePermissionReceiver(
    handler: Handler?,
    private val callback: (granted: Boolean) -> Unit
) : ResultReceiver(handler) {
    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        callback(resultCode == VoicePermissionActivity.RESULT_GRANTED)
    }
}
