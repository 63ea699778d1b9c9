package unnamed

import android.widget.TextView

object TextViewUnits {
    fun convertToPixels(textView: TextView, value: String, unit: Int): Int {
        val context = textView.context
        // Converts unit as a dp count to pixels with the view's context.
        return DensityUtil.dpToPx(context, unit)
    }
}
