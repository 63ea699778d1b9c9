package unnamed

import android.content.Context
import androidx.preference.Preference

/**
 * A keyed preference entry. Subclasses build the actual Preference for a given context.
 */
abstract class PreferenceItem(
    val key: String,
    val factory: (() -> Any)?
) {
    abstract fun createPreference(context: Context): Preference
}
