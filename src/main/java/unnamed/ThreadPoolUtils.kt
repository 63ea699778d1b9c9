/*
 * Hands tasks to the shared AiExecutors pools and throws a NullPointerException if a pool is
 * unset.
 */
package unnamed

import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

object ThreadPoolUtils {

    fun execute(runnable: Runnable) = AiExecutors.threadPool!!.execute(runnable)

    fun schedule(runnable: Runnable, delay: Long, timeUnit: TimeUnit): ScheduledFuture<*> =
        AiExecutors.scheduledPool!!.schedule(runnable, delay, timeUnit)

}
