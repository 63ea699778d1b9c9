/*
 * Lazily yields a ViewGroup's children in index order. childCount is read once, when iteration
 * begins.
 */
package unnamed

import android.view.ViewGroup

fun viewGroupChildrenSequence(group: ViewGroup) = sequence {
    for (i in 0 until group.childCount) yield(group.getChildAt(i))
}
