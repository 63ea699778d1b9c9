/*
 * dispatch forwards each Runnable straight to TaskExecutor.execute, and equality and hashing come
 * from the wrapped function reference rather than from object identity.
 */
package unnamed

import kotlin.jvm.internal.FunctionAdapter
import kotlin.jvm.internal.FunctionReferenceImpl

// Adapts TaskExecutor.execute to the TaskDispatcher interface
object ExecuteFunctionAdapter : TaskDispatcher, FunctionAdapter {
    override fun dispatch(task: Runnable) {
        TaskExecutor.execute(task)
    }

    /**
     * Only an object that is both a TaskDispatcher and a FunctionAdapter can be equal, and only if
     * it wraps an equal function.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is TaskDispatcher && other is FunctionAdapter) {
            getFunctionDelegate() == other.getFunctionDelegate()
        } else {
            false
        }
    }

    /**
     * A new reference is built on every call, naming TaskExecutor.execute with arity 1 and its JVM
     * signature taking a Runnable and returning void.
     */
    override fun getFunctionDelegate(): Function<*> {
        return FunctionReferenceImpl(
            1,
            TaskExecutor::class.java,
            "execute",
            "execute(Ljava/lang/Runnable;)V",
            0
        )
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
