package unnamed

import android.view.KeyEvent

/**
 * Whether a lifted key is a syllable separator that a multi-finger press must not type: in the
 * pinyin keyboards (T9 8192 and 26-key 4096) the apostrophe key 分词 is easily grazed by a second
 * thumb, so it counts only when pressed alone.
 */
object GestureRules {
    fun check(modeMask: Int, keyCode: Int, multiTouch: Boolean): Boolean =
        multiTouch && keyCode == KeyEvent.KEYCODE_APOSTROPHE && (modeMask == 8192 || modeMask == 4096)
}
