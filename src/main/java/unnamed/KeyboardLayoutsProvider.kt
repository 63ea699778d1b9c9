/*
 * Creates the shared KeyboardLayouts on first access and keeps returning that stored instance.
 */
package unnamed

object KeyboardLayoutsProvider {
    val instance: KeyboardLayouts
        get() {
            if (KeyboardLayouts.instance == null) {
                KeyboardLayouts.instance = KeyboardLayouts()
            }
            return KeyboardLayouts.instance!!
        }
}
