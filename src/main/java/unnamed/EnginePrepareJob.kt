/*
 * Prepares the input engine at background thread priority, shows its progress in the input view,
 * and then hands the outcome to EngineLoadContinuation on the main dispatcher. Progress callbacks
 * are posted to service.inputRoot. They are dropped when the service is destroyed, when the
 * generation no longer matches service.engineLoadGeneration, when the engine is already ready, or
 * when the input view does not exist yet. A throwable from preparation, or a return with no active
 * Rime backend, becomes prepareError instead of propagating. The continuation therefore runs for
 * both success and failure, with the measured duration.
 */
package unnamed

import android.os.Process
import android.os.SystemClock
import android.util.Log
import com.luck.inputcore.core.Kernel
import com.solravex.imemodule.application.ImeSdkApplication
import com.solravex.imemodule.service.ImeService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EnginePrepareJob(
    private val service: ImeService,
    private val retryMode: String,
    private val generation: Long,
    private val sourceTag: String,
    private val progressPercent: Int
) {
    suspend fun prepare() {
        val startedAtMillis = SystemClock.elapsedRealtime()
        var prepareError: Throwable? = null
        try {
            // Lowers the thread running this coroutine to background priority for the heavy
            // preparation work.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            val progressListener = ProgressListener2 { state, percent, message ->
                postEngineState(service, generation, state, percent, message)
            }
            // The second argument is true only when retryMode is exactly "manualRetry".
            ImeSdkApplication.prepareForImeService(service)
                .prepareImeEngineForInput(progressListener, retryMode == "manualRetry")
            // A normal return still counts as a failure unless the Rime backend reports an active
            // session.
            if (!Kernel.isRimeBackendActive()) {
                prepareError = IllegalStateException("Rime prepare returned without an active session")
            }
        } catch (throwable: Throwable) {
            // Catches every Throwable, errors included, so the continuation receives it instead of
            // it being thrown.
            prepareError = throwable
        }
        // The duration covers preparation and the backend check, and is measured before the switch
        // to the main thread.
        val durationMillis = SystemClock.elapsedRealtime() - startedAtMillis
        withContext(Dispatchers.Main) {
            EngineLoadContinuation(
                service = service,
                generation = generation,
                prepareError = prepareError,
                sourceTag = sourceTag,
                progressPercent = progressPercent,
                durationMillis = durationMillis,
                retryMode = retryMode,
                startedAtMillis = startedAtMillis
            ).invoke()
        }
    }

    companion object {
        private fun postEngineState(
            service: ImeService,
            generation: Long,
            state: PrepareState,
            percent: Int,
            message: String?
        ) {
            // Posting moves the update onto the view's thread; when inputRoot is null, the update
            // is skipped.
            service.inputRoot?.post {
                applyEngineState(service, generation, state, message, percent)
            }
        }

        private fun applyEngineState(
            service: ImeService,
            generation: Long,
            state: PrepareState,
            message: String?,
            percent: Int
        ) {
            // mInputView 为 lateinit，未初始化时视为输入视图尚未创建
            val inputView = try {
                service.mInputView
            } catch (e: UninitializedPropertyAccessException) {
                null
            }
            // Progress is stale when the service is gone, when a newer load has started (for
            // example, job generation 3 while the service is at 4), or when the engine is already
            // ready.
            val staleProgress = service.destroyed ||
                generation != service.engineLoadGeneration ||
                service.imeEngineReady
            if (staleProgress || inputView == null) {
                // Only non-READY updates that arrive after readiness are logged; all other drops
                // are silent.
                if (service.imeEngineReady && state != PrepareState.READY) {
                    Log.w(
                        "demoImeSDK-Service",
                        "ignore stale engine progress after ready generation=$generation state=$state percent=$percent"
                    )
                }
                return
            }
            when (state) {
                // The FAILED and in-progress branches require a non-null message, and a null
                // message throws here.
                PrepareState.FAILED -> inputView.showEngineError(message!!)
                PrepareState.READY -> Unit
                else -> inputView.showPreparing(percent, message!!)
            }
        }
    }
}
