/*
 * Creates a mutable set backed by a WeakHashMap, so an element is removed once nothing else
 * strongly references it. Like WeakHashMap, the set is not synchronized.
 */
package unnamed

import java.util.Collections
import java.util.WeakHashMap

internal object WeakSets {
    fun <T> newWeakSet(): MutableSet<T> = Collections.newSetFromMap(WeakHashMap<T, Boolean>())
}
