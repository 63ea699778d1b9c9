/*
 * Handles one engine runtime error: it drops stale or repeated sequence numbers, otherwise marks
 * the service's engine unready, resets its retry count, records diagnostics and starts a reload.
 */
package unnamed

import android.util.Log

import com.solravex.imemodule.application.ImeSdkApplication
import com.solravex.imemodule.service.ImeService

class RuntimeErrorReporter(
    private val sequence: Long,
    private val service: ImeService,
    private val message: String
) {
    fun report() {
        // Sequences at or below the last handled one are ignored, so two reports with sequence 5
        // restart the engine once.
        if (sequence <= service.lastRuntimeErrorSequence) {
            return
        }
        service.lastRuntimeErrorSequence = sequence
        service.imeEngineReady = false
        service.engineRetryAttempt = 0
        ImeSdkApplication.prepareForImeService(service).invalidateImeEnginePrepared()
        Log.e("solraVexSDK-Service", "runtime Rime error seq=${sequence} message=${message}")
        ImeDiagnostics.reportRimeError(
            service,
            service.currentDecoderSchema(),
            service.engineLoadGeneration,
            message
        )
        service.startImeEngineLoading("runtimeError", true)
    }
}
