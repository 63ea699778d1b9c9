package unnamed

import android.graphics.drawable.Drawable
import com.solravex.imemodule.R
import com.solravex.imemodule.application.ImeSdkApplication
import java.util.Objects

/**
 * The icons of the keys that show no label, keyed by Objects.hash(code, state) as KeyItem.getDrawable
 * looks them up.
 */
object KeyIconMap {
    val iconsByKey: Map<Int, Drawable> by lazy {
        val context = ImeSdkApplication.context
        val icons = HashMap<Int, Drawable>()
        fun put(code: Int, state: Int, res: Int) {
            context.getDrawable(res)?.let { icons[Objects.hash(code, state)] = it }
        }
        put(67, 0, R.drawable.sdk_skb_key_delete_icon)
        put(62, 0, R.drawable.sdk_skb_key_space_icon)
        // The 中/英 key: activate() marks the English keyboard's key.
        put(-2, 0, R.drawable.sdk_skb_key_input_mode_cn_icon)
        put(-2, 1, R.drawable.sdk_skb_key_input_mode_en_icon)
        // Shift: off, on and locked, then the same three of the alternate icon set.
        listOf(
            R.drawable.shift_off_0_icon, R.drawable.shift_on_1_icon, R.drawable.shift_lock_2_icon,
            R.drawable.shift_off_3_icon, R.drawable.shift_on_4_icon, R.drawable.shift_lock_5_icon,
        ).forEachIndexed { state, res -> put(-1, state, res) }
        // Enter states 0..4 show their labels (去往 … 完成); any other state shows the icon.
        (listOf(-1) + (5..9)).forEach { put(66, it, R.drawable.sdk_skb_key_enter_icon) }
        // The text-edit keys are built with state 4.
        put(21, 4, R.drawable.skb_key_cursor_left_icon)
        put(19, 4, R.drawable.skb_key_cursor_up_icon)
        put(22, 4, R.drawable.skb_key_cursor_right_icon)
        put(20, 4, R.drawable.skb_key_cursor_down_icon)
        put(-23, 4, R.drawable.skb_key_cursor_start_icon)
        put(-24, 4, R.drawable.skb_key_cursor_end_icon)
        put(67, 4, R.drawable.sdk_skb_key_delete_icon)
        icons
    }
}
