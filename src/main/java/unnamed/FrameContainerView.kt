/*
 * A FrameLayout subclass that adds no behavior and is built from a Context alone.
 */
package unnamed

import android.content.Context
import android.widget.FrameLayout

class FrameContainerView(context: Context) : FrameLayout(context)
