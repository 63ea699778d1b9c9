package unnamed

import android.view.View
import android.view.ViewGroup

/**
 * Lazily yields a ViewGroup's children in index order, reading childCount once when iteration
 * starts.
 */
fun ViewGroup.childViewSequence(): Sequence<View> = sequence {
    for (i in 0 until childCount) {
        yield(getChildAt(i))
    }
}
