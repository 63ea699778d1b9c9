/*
 * Holds a settings row's key and value fields. The !! lookups fail construction when the layout
 * lacks either id, and init makes the row fill the parent width, centred vertically.
 */
package unnamed

import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.solravex.imemodule.R

class SettingRowHolder(view: LinearLayout) : RecyclerView.ViewHolder(view) {
    val keyInput: EditText = view.findViewById(R.id.et_prefix_setting_key)!!
    val valueInput: EditText = view.findViewById(R.id.et_prefix_setting_value)!!

    init {
        view.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply { gravity = Gravity.CENTER_VERTICAL }
    }
}
