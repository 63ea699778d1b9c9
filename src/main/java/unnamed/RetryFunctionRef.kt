/*
 * Callable reference to InputTextSink.onRetry; invoking it casts the receiver to HostView and
 * calls retry(true) on its event emitter.
 */
package unnamed

import kotlin.jvm.internal.FunctionReferenceImpl

class RetryFunctionRef(sink: InputTextSink) :
    FunctionReferenceImpl(0, sink, InputTextSink::class.java, "onRetry", "onRetry()V", 0),
    () -> Unit {

    override fun invoke() {
        (receiver as HostView).eventEmitter.retry(true)
    }
}
