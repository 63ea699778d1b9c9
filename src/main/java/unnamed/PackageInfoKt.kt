/*
 * Gets the version code as a Long, using getLongVersionCode on API 28 and up and the int field on
 * older versions.
 */
package unnamed

import android.content.pm.PackageInfo
import android.os.Build

@Suppress("DEPRECATION")
fun PackageInfo.versionCodeCompat(): Long =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) getLongVersionCode() else versionCode.toLong()
