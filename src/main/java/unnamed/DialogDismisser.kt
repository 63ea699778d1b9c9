/*
 * Runs the dismisser, cancels the job and waits for it to finish, then closes the dialog if one is
 * set.
 */
package unnamed

import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlin.jvm.internal.Ref

private suspend fun dismissAfter(
    dismisser: suspend () -> Unit,
    job: Job,
    dialog: Ref.ObjectRef<AlertDialog?>
) {
    dismisser()
    job.cancelAndJoin()
    dialog.element?.dismiss()
}
