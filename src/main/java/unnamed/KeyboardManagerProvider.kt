/*
 * Creates KeyboardManager.instance on the first call, then returns that stored instance on every
 * later call.
 */
package unnamed

object KeyboardManagerProvider {
    @JvmStatic
    fun get(): KeyboardManager {
        if (KeyboardManager.instance == null) {
            KeyboardManager.instance = KeyboardManager()
        }
        return KeyboardManager.instance!!
    }
}
