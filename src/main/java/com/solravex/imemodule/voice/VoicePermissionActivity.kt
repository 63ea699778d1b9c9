/*
 * Asks for the microphone permission for a caller and reports the outcome through a ResultReceiver
 * taken from the launching intent. If the permission is already held, it reports granted at once;
 * otherwise it shows the system request and reports the answer. In both cases it then finishes
 * without a transition animation.
 */
package com.solravex.imemodule.voice

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver

class VoicePermissionActivity : Activity() {
    private var resultReceiver: ResultReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The typed getter exists only from API 33, so older releases use the deprecated form. A
        // missing extra leaves the receiver null, and results are then dropped.
        resultReceiver =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(
                    EXTRA_RESULT_RECEIVER,
                    ResultReceiver::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra(EXTRA_RESULT_RECEIVER)
            }
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            resultReceiver?.send(RESULT_GRANTED, Bundle())
            finish()
            // Passing zero for both animations makes the activity close without a visible
            // transition.
            overridePendingTransition(0, 0)
            return
        }
        requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_CODE_RECORD_AUDIO)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CODE_RECORD_AUDIO) {
            return
        }
        // An empty result array, as when the request is interrupted, yields null here and counts
        // as denied.
        val granted = grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
        resultReceiver?.send(if (granted) RESULT_GRANTED else RESULT_DENIED, Bundle())
        finish()
        overridePendingTransition(0, 0)
    }

    companion object {
        const val EXTRA_RESULT_RECEIVER: String = "voice_permission_receiver"
        const val RESULT_GRANTED: Int = 1
        const val RESULT_DENIED: Int = 0
        private const val REQUEST_CODE_RECORD_AUDIO: Int = 0x1204
    }
}
