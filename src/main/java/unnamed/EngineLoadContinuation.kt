/*
 * Applies the result of one IME engine load to the service once loading has finished. The result
 * is read from a shared reference that holds a Throwable, where null means success. Results are
 * dropped if the service is destroyed or a newer load generation has started. On success it marks
 * the engine ready, resets the retry counters, reports diagnostics, makes sure the keyboard view
 * is attached and notified, and applies any pending preference refresh. On failure it invalidates
 * the prepared state, reports the error, shows it in the view and schedules a retry.
 */
package unnamed

import android.os.SystemClock
import android.util.Log
import com.solravex.imemodule.application.ImeSdkApplication
import com.solravex.imemodule.service.ImeService
import kotlin.jvm.internal.Ref

// mInputView is lateinit and stays unset until the keyboard view has been created
private val ImeService.inputViewIfCreated
    get() = try {
        mInputView
    } catch (e: UninitializedPropertyAccessException) {
        // Returning null instead of throwing lets the callers below skip the view with ?. when it
        // has not been created yet.
        null
    }

class EngineLoadContinuation(
    private val service: ImeService,
    private val generation: Long,
    private val errorRef: Ref.ObjectRef<Throwable?>,
    private val phase: String,
    private val attempt: Int,
    private val prepareCost: Long,
    private val reason: String,
    private val startTime: Long
) : () -> Unit {
    override fun invoke() {
        // A result from an older load must not overwrite newer state. For example, generation 3
        // arriving when engineLoadGeneration is 4 is ignored.
        if (service.destroyed || generation != service.engineLoadGeneration) {
            Log.w(
                "solraVexSDK-Service",
                "ignore stale ime engine result generation=$generation current=${service.engineLoadGeneration}"
            )
            return
        }
        // This flag is cleared before branching, so it is reset whether the load succeeded or
        // failed.
        service.imeEngineInitializing = false
        val error = errorRef.element
        if (error == null) {
            service.imeEngineReady = true
            service.engineRetryAttempt = 0
            service.lastRuntimeErrorSequence = 0L
            ImeDiagnostics.reportReadyAsync(
                service = service,
                phase = phase,
                retryAttempt = attempt,
                generation = generation,
                costMs = prepareCost
            )
            val root = service.inputRoot
            if (root != null) {
                val inputView = service.inputViewIfCreated
                // A view that exists but has a different parent, or no parent, counts as not
                // attached and is attached again.
                val attached = inputView != null && inputView.parent == root
                if (!attached) {
                    try {
                        service.attachInputView(root)
                    } catch (e: Throwable) {
                        android.util.Log.e("solraVexSDK-Service", "keyboard shell attach after engine ready failed", e)
                        // An attach failure does not stop the ready path: a retry starting at
                        // attempt 1 is queued, and the steps below still run.
                        service.scheduleInputViewAttachRetry(root, attempt = 1)
                    }
                }
            }
            service.inputViewIfCreated?.onEngineReady()
            service.applyPendingEnginePreferenceRefresh("engineReady")
            android.util.Log.i(
                "solraVexSDK-Service",
                "ime engine ready reason=$reason generation=$generation attempt=$attempt " +
                    "prepareCost=${prepareCost}ms totalCost=${SystemClock.elapsedRealtime() - startTime}ms"
            )
        } else {
            service.imeEngineReady = false
            ImeSdkApplication.prepareForImeService(service).invalidateImeEnginePrepared()
            ImeDiagnostics.reportFailureAsync(
                service = service,
                failurePhase = "ENGINE_PREPARE",
                phase = phase,
                retryAttempt = attempt,
                generation = generation,
                error = error
            )
            android.util.Log.e(
                "solraVexSDK-Service",
                "ime engine prepare failed reason=$reason generation=$generation attempt=$attempt",
                error
            )
            service.inputViewIfCreated?.showEngineError("准备失败，点击重试")
            // The retry is keyed to this generation, so a newer load started meanwhile can make it
            // stale.
            service.scheduleImeEngineRetry(generation)
        }
    }
}
