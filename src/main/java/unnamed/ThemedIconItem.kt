/*
 * A key whose icon and label follow its current state. The bound items are searched for one whose
 * code equals state. On a match, the icon comes from the shared map keyed by hashing code and
 * state, and the label from that item; otherwise the base key's icon and label are used.
 */
package unnamed

import android.graphics.drawable.Drawable
import java.util.LinkedList
import java.util.Objects

/**
 * 按状态切换图标和标签的按键项
 */
class ThemedIconItem(code: Int) : KeyItem() {
    @JvmField
    var items: List<KeyLabel>? = null

    var alignment = 0

    init {
        this.code = code
    }

    fun bindItems(items: LinkedList<KeyLabel>) {
        this.items = items
    }

    override fun getDrawable(): Drawable? {
        // Throws if bindItems was never called.
        val current = items!!.find { (it.code == state) }
        return if (current != null) {
            // 有当前状态的有效选项，使用选项图标
            KeyIconMap.iconsByKey[Objects.hash(code, state)]
        } else {
            // 其他情况：使用原始 icon
            super.getDrawable()
        }
    }

    override var label: String
        get() {
            // Also requires bindItems first.
            val current = items!!.find { (it.code == state) }
            // 有效选项使用选项标签，否则回退到基础标签
            return current?.label ?: super.label
        }
        set(value) {
            super.label = value
        }
}
