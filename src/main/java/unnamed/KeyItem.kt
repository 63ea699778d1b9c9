package unnamed

import android.graphics.drawable.Drawable
import java.util.Objects

open class KeyItem(var code: Int, open var label: String = "", val labelSmall: String = "") {
    var state = 0
    var textSize = 0f

    var spanX = 0 // width-col of current key
    var spanY = 0 // height-row of current key

    var gridRow = 0 // row of grid
    var gridColumn = 0 // column of grid

    var enabled = false
    var minWidth = -1f
    var minHeight = -1f

    var alpha = 0.25f
    var scale = 1f

    var keyMnemonic: String? = null

    constructor(label: String = "", labelSmall: String = "") : this(0, label, labelSmall)
    // A text key (code 0) that commits its label; state picks the key's look, as for icon keys.
    constructor(label: String, state: Int) : this(0, label) { this.state = state }
    constructor(code: Int, label: String?, state: Int) : this(code, label.orEmpty()) { this.state = state }
    constructor(code: Int, label: String, labelSmall: String, keyMnemonic: String): this(code, label, labelSmall){
        this.keyMnemonic = keyMnemonic
    }

    fun activate() {
        state = 1
    }

    fun disable() {
        enabled = false
    }

    // The layouts hold position and size in minWidth (x), textSize (width) and alpha (height); see KeyboardLayouts.applyBounds.
    fun setLeftMargin(x: Float) {
        minWidth = x
    }

    fun setWidth(width: Float) {
        textSize = width
    }

    // The layouts pass the key's height here, a share of the board (0.75: a side column of three rows).
    fun setLabelScale(labelScale: Float) {
        alpha = labelScale
    }

    open fun getDrawable(): Drawable? {
        // Icons are keyed by a hash of code and state, so activate() changes which drawable comes
        // back.
        return KeyIconMap.iconsByKey.get(Objects.hash(code, state))
    }


}
