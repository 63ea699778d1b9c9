/*
 * Lazily creates PopupManager.instance on the first call, then returns the stored instance.
 */
package unnamed

object PopupManagerProvider {
    @JvmStatic
    fun get(): PopupManager {
        if (PopupManager.instance == null) {
            PopupManager.instance = PopupManager()
        }
        return PopupManager.instance!!
    }
}
