/*
 * Runs key auto-repeat for a keyboard view on the given looper. Message 3 applies the held key and
 * posts itself again. Message 4 hands control to the view's key processing.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.os.Message

class RepeatHandler(
    @JvmField val owner: BaseKeyboardView,
    looper: Looper
) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            3 -> {
                // When no key is held, no message is posted again, so the repeat loop ends.
                val key = owner.currentKey ?: return
                // Only delete, enter and the arrow keys repeat while held
                if (key.code != 67 && key.code != 66 && key.code !in 19..22) return
                owner.deleteRepeating = true
                if (key.code == 66) {
                    owner.mService?.commitKey(Pair(KeyKind.Enter, "\n"))
                } else {
                    owner.mService?.applyKey(key)
                }
                // currentKey is read again here: enter repeats every 120 ms, and the other
                // repeating keys every 50 ms.
                sendMessageDelayed(
                    obtainMessage(3),
                    if (owner.currentKey?.code == 66) {
                        120L
                    } else {
                        50L
                    }
                )
            }

            4 -> BaseKeyboardView._processKey(owner)
        }
    }
}
