package unnamed

import java.util.concurrent.Executors
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/** The keyboard's background threads: database reads and writes of the panels, and delayed retries. */
object AiExecutors {
    @JvmField
    val executor: ThreadPoolExecutor = ThreadPoolExecutor(
        2, 2, 30L, TimeUnit.SECONDS, LinkedBlockingQueue(), NamedThreadFactory("solraVexSDK-Worker-", true)
    )

    @JvmField
    var threadPool: ExecutorService? = executor

    @JvmField
    var scheduledPool: ScheduledExecutorService? =
        Executors.newSingleThreadScheduledExecutor(NamedThreadFactory("solraVexSDK-Timer-", true))
}
