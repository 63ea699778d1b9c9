package unnamed

import android.util.TypedValue
import android.widget.TextView

object TextViewUnits {
    fun convertToPixels(textView: TextView, value: String, unit: Int): Int {
        val context = textView.context
        // Converts value in the given unit to pixels with the view's context.
        return TypedValue.applyDimension(unit, value.toFloat(), context.resources.displayMetrics).toInt()
    }
}
