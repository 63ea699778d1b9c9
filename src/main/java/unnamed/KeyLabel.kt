/*
 * Pairs a key code with a display label. The code-only constructor leaves the label empty.
 */
package unnamed

class KeyLabel {
    val code: Int
    val label: String

    constructor(code: Int) {
        this.code = code
        this.label = ""
    }

    constructor(keyLabel: String, code: Int) {
        this.label = keyLabel
        this.code = code
    }
}
