/*
 * Opens the system input method picker from the application context. The stored service class name
 * and component id are not read by the method shown.
 */
package unnamed

import android.content.ComponentName
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import com.solravex.imemodule.application.ImeSdkApplication
import com.solravex.imemodule.service.ImeService

object InputMethodHelper {
    private val serviceClassName: String = ImeService::class.java.name
    private val serviceId: String =
        ComponentName(ImeSdkApplication.context, ImeService::class.java).flattenToShortString()

    /**
     * The !! makes a missing InputMethodManager throw NullPointerException instead of doing
     * nothing.
     */
    fun showInputMethodPicker2() {
        ContextCompat.getSystemService(
            ImeSdkApplication.context,
            InputMethodManager::class.java
        )!!.showInputMethodPicker()
    }
}
