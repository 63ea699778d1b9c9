/*
 * A keyboard-height panel with no content, passing 0 to KeyboardHeightView.
 */
package unnamed

import android.content.Context

class EmptyPanel(context: Context,inputView: InputView) : KeyboardHeightView(context, inputView, 0) {}
