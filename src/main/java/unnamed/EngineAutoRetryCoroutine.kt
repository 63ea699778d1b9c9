package unnamed

import com.solravex.imemodule.service.ImeService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Retries engine loading after a delay unless the service was destroyed, a newer load started, or the engine is ready
internal class EngineAutoRetryCoroutine(
    private val delayMillis: Long,
    private val service: ImeService,
    private val generation: Long
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // delay is cancellable, so cancelling the scope drops the retry.
        delay(delayMillis)
        // The generation check turns a retry from an older load into a no-op once a newer load has
        // started.
        if (!service.destroyed && generation == service.engineLoadGeneration && !service.imeEngineReady) {
            service.startImeEngineLoading(trigger = "autoRetry", force = false)
        }
    }
}
