package unnamed

import android.os.Handler
import android.os.Looper

// Placeholder: Keyboard behaviour: number and text-edit keyboards, side symbol columns, long-press popups, repeat, swipes, sound and vibration, undo and redo
class KeyRepeatHandler(val owner: BaseKeyboardView, looper: Looper) : Handler(looper)
