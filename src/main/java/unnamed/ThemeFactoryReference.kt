/*
 * Makes the ThemeColorConfig constructor usable as a SharedPreferences-to-config function.
 */
package unnamed

import android.content.SharedPreferences
import com.solravex.imemodule.data.theme.ThemeColorConfig

object ThemeFactoryReference : (SharedPreferences) -> ThemeColorConfig by ::ThemeColorConfig
