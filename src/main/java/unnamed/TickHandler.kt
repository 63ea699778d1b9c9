/*
 * Repeats a key dispatch every 50 ms while the owning EmojiPanel is running.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.os.Message

class TickHandler(private val owner: EmojiPanel, looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        // Once running is false, no further message is sent and the loop ends.
        if (owner.running) {
            owner.listener.dispatch(KeyItem(67))
            // 删除按键连击节奏
            sendMessageDelayed(Message.obtain(this, 3), 50L)
        }
    }
}
