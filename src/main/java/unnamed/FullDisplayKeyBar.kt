/*
 * Builds the bottom bar of the full-display keyboard: a left and a right icon button around a
 * weighted empty middle area. Each button is bound to a DisplayPosition read from settings. A tap
 * runs the matching action: the input method picker, a keyboard switch, or toggling the
 * clipboard/phrases panel. When the center mode is MoveCursor, horizontal drags on the bar send
 * DPAD left or right key events to the InputView.
 */
package unnamed

import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.LinearLayout
import com.solravex.imemodule.R
import splitties.dimensions.dip
import kotlin.math.abs

/**
 * FullDisplayKeyBar: 全显键盘底栏
 *
 * 【组件】:
 * - leftButton / rightButton: 左右功能键 (语言切换 / 键盘切换 / 剪贴板 / 常用语)
 * - 中间区域: 启用移动光标时，左右滑动即移动光标
 */
class FullDisplayKeyBar(
    context: Context?,
    private val inputView: InputView,
    settings: FullDisplayKeyboardSettings
) : LinearLayout(context) {

    // 左右功能键
    private val leftButton: ImageView
    private val rightButton: ImageView
    /**
     * Read once at construction, so a later change to the center mode takes effect only when a new
     * bar is built.
     */
    private val moveCursorEnabled: Boolean  // 缓存是否启用移动光标
    // 触摸状态
    private var lastTouchX = -1f

    init {
        setPadding(dip(20), dip(10), dip(20), dip(20))

        // 从 settings 读取配置（由 FullDisplayKeyboardSettings 管理）
        val leftMode = settings.leftMode
        val rightMode = settings.rightMode
        moveCursorEnabled = CenterDisplay.MoveCursor == settings.centerMode
        // 设置布局：纯中心布局（center gravity）
        gravity = Gravity.CENTER  // 关键：所有子项居中对齐

        // 创建左侧FeatureKey
        leftButton = ImageView(context).apply {
            setImageResource(iconForKey(leftMode))
            isClickable = true
            isEnabled = true
            setOnClickListener { triggerKeyAction(leftMode) }
        }
        val centerLayout = LinearLayout(context)
        // 创建右侧FeatureKey
        rightButton = ImageView(context).apply {
            // iconForKey returns 0 for None and for unmapped modes; in that case the right button
            // keeps no image.
            val resId = iconForKey(rightMode)
            if (resId != 0) {
                setImageResource(resId)
            }
            isClickable = true
            isEnabled = true
            setOnClickListener { triggerKeyAction(rightMode) }
        }
        // 添加左按钮（固定大小，不撑伸）
        addView(leftButton, LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        ).apply {
            weight = 0f  // 不撑伸，保持固定大小
            gravity = -1
        })
        // 添加Center Layout（占据中间空间，允许撑伸）
        addView(centerLayout, LayoutParams(
            0,  // 宽度为0，通过weight占据剩余空间
            LayoutParams.WRAP_CONTENT
        ).apply {
            // The empty center layout takes all the width left over after the two wrap-content
            // buttons.
            weight = 1f  // 占据剩余空间，允许撑伸
            gravity = -1
        })
        // 添加右按钮（固定大小，不撑伸）
        addView(rightButton, LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        ).apply {
            weight = 0f  // 不撑伸，保持固定大小
            gravity = -1
        })
        isClickable = true
        isEnabled = true
        lastTouchX = -1f
    }

    /**
     * Returns true on ACTION_DOWN so the rest of the gesture keeps arriving here. For any other
     * action, including UP, a move of more than 10 px from lastTouchX sends one DPAD step and
     * makes the current x the new reference. For example, starting from 100, x=108 does nothing,
     * while x=115 sends DPAD_RIGHT and 115 becomes the reference. Each step sends one key, however
     * far the finger moved.
     */
    override fun onTouchEvent(me: MotionEvent): Boolean {
        val x = me.x
        var handled = false
        when (me.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = x
                handled = true
            }
            else -> if (abs(x - lastTouchX) > 10 && moveCursorEnabled) {
                val k = KeyItem().apply {
                    code = if (x < lastTouchX) KeyEvent.KEYCODE_DPAD_LEFT else KeyEvent.KEYCODE_DPAD_RIGHT
                }
                inputView.applyKey(k)
                lastTouchX = x
                handled = true
            }
        }
        return handled
    }

    // ========== Key Actions ==========

    private fun triggerKeyAction(position: DisplayPosition) {
        // Clipboard and Phrases share one toggle. If a ClipboardPhrasePanel is already current,
        // the IME returns to the last schema mode masked with 0xFF00, so only bits 8–15 survive;
        // for example, 0x0123 becomes 0x0100.
        when (position) {
            DisplayPosition.LanguageSwitch -> InputMethodHelper.showInputMethodPicker2()
            DisplayPosition.KeyboardSwitch -> ImeModes.switchKeyboard(-2)
            DisplayPosition.Clipboard, DisplayPosition.Phrases -> {
                val panel = SiHolder.ime.currentController
                if (panel is ClipboardPhrasePanel) {
                    SiHolder.ime.switchMode(ImeModes.lastSchemaMode and 0xFF00)
                } else {
                    // Otherwise the ClipBoard state is opened and the panel is set to the tab that
                    // matches the tapped button. The cast throws if switchState leaves a
                    // controller of another type current.
                    SiHolder.ime.switchState(ImeState.ClipBoard)
                    (SiHolder.ime.currentController as ClipboardPhrasePanel?)?.setPanelMode(
                        if (position == DisplayPosition.Clipboard) MenuMode.ClipBoard else MenuMode.Phrases
                    )
                    inputView.refreshCandidates()
                }
            }
            else -> {}
        }
    }

    companion object {
        /**
         * 根据DisplayPosition获取对应的图标资源
         */
        private fun iconForKey(position: DisplayPosition): Int {
            // A result of 0 means the position has no icon.
            return when (position) {
                DisplayPosition.None -> 0
                DisplayPosition.LanguageSwitch -> R.drawable.ic_menu_language
                DisplayPosition.KeyboardSwitch -> R.drawable.ic_menu_keyboard_switcher
                DisplayPosition.Clipboard -> R.drawable.ic_menu_clipboard
                DisplayPosition.Phrases -> R.drawable.ic_menu_phrases
                else -> 0
            }
        }
    }
}
