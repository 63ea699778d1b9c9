/*
 * Builds and shows an alert with the import-error title, the given message, the standard alert
 * icon and a single OK button that only closes it.
 */
package unnamed

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.solravex.imemodule.R

class ShowImportErrorDialog(private val context: Context, private val message: String) {

    fun show(): AlertDialog =
        AlertDialog.Builder(context)
            .setTitle(R.string.import_error)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .setIconAttribute(android.R.attr.alertDialogIcon)
            .show()

}
