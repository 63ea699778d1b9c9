/*
 * Holds Rime engine state and data paths: state starts as Disabled and ready starts as false. Both
 * paths are rebuilt on each read as absolute paths under the app's no-backup files directory.
 */
package unnamed

import com.solravex.imemodule.application.ImeSdkApplication
import java.io.File

object RimePaths {
    @JvmStatic
    var state: EnabledState = EnabledState.Disabled

    @JvmStatic
    val sharedDataPath: String
        get() = File(ImeSdkApplication.context.getNoBackupFilesDir(), "rime_shared_20260710_v3").absolutePath

    @JvmStatic
    val userDataPath: String
        get() = File(ImeSdkApplication.context.getNoBackupFilesDir(), "rime_user_20260710_v2").absolutePath

    @JvmField
    var ready: Boolean = false
}
