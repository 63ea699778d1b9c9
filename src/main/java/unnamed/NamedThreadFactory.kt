/*
 * Creates threads named after a pool, such as "pool-thread-1", "pool-thread-2", all in one thread
 * group with fixed daemon status and normal priority.
 */
package unnamed

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class NamedThreadFactory(poolName: String, daemon: Boolean) : ThreadFactory {
    private val group: ThreadGroup
    private val threadNumber: AtomicInteger = AtomicInteger(1)
    private val namePrefix: String
    private val daemon: Boolean

    init {
        // The security manager's thread group is used when one is installed; otherwise the
        // creating thread's group is used.
        group = System.getSecurityManager()?.threadGroup ?: Thread.currentThread().threadGroup
        namePrefix = poolName + "-thread-"
        this.daemon = daemon
    }

    override fun newThread(r: Runnable): Thread {
        // The counter starts at 1 and is atomic, so concurrent calls never share a number; a stack
        // size of 0 means no size is requested.
        val t = Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0)

        t.setDaemon(daemon)
        // A new thread inherits its creator's priority, so it is reset to normal here.
        if (t.priority != Thread.NORM_PRIORITY) {
            t.priority = Thread.NORM_PRIORITY
        }

        return t
    }
}
