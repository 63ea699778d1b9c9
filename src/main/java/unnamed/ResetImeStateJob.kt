/*
 * Waits 200 ms and then recomputes the KeyboardLayout metrics. It then clears the keyboard layout
 * cache under its lock and clears KeyboardManager's cache. Last, it refreshes the input view's
 * panel mode if a view exists.
 */
package unnamed

import com.solravex.imemodule.service.ImeService

import kotlinx.coroutines.delay

suspend fun resetImeState(service: ImeService) {

    delay(200)

    if (KeyboardLayout.instance == null) {
        KeyboardLayout.instance = KeyboardLayout()
    }
    KeyboardLayout.instance!!.updateLayout()

    synchronized(LayoutCacheLock.get()) {
        KeyboardLayouts.cache.clear()
    }

    if (KeyboardManager.instance == null) {
        KeyboardManager.instance = KeyboardManager()
    }
    KeyboardManager.instance!!.clearCache()

    if (service.mInputView != null) {
        service.mInputView?.refreshPanelMode()
    }
}
