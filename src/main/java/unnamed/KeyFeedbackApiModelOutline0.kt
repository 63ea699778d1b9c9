/*
 * Two helpers: one reads a ClassValue's value for a class, the other returns a new, incomplete
 * CompletableFuture.
 */
package unnamed

import java.util.concurrent.CompletableFuture

internal object KeyFeedbackApiModelOutline0 {
    fun classValueGet(classValue: ClassValue<Any?>?, cls: Class<*>?): Any? {
        return classValue!![cls]
    }

    fun newCompletableFuture(): CompletableFuture<Any?> {
        return CompletableFuture<Any?>()
    }
}
