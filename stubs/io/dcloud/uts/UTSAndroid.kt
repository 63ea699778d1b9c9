// Stand-in for DCloud's UTS runtime helper on Android: the app's context for UTS plugin code.
package io.dcloud.uts

import android.content.Context

object UTSAndroid {
  /** The running application, or null before the app has started. */
  @JvmStatic
  fun getAppContext(): Context? = try {
    Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context?
  } catch (e: Exception) {
    null
  }
}
