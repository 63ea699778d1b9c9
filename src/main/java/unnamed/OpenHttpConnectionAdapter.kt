/*
 * A single HttpConnectionFactory that equals any FunctionAdapter factory delegating to
 * HttpUtil::openHttpConnection, and hashes as that function reference.
 */
package unnamed

import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

object OpenHttpConnectionAdapter : FunctionAdapter, HttpConnectionFactory {
    override fun equals(other: Any?): Boolean =
        if (other is HttpConnectionFactory && other is FunctionAdapter) getFunctionDelegate() == other.getFunctionDelegate()
        else false

    override fun getFunctionDelegate(): Function<*> = HttpUtil::openHttpConnection

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
