package unnamed

import android.content.Context
import androidx.preference.Preference

/**
 * A keyed preference entry. Subclasses build the actual Preference for a given context.
 */
abstract class PreferenceItem(
    val key: String,
    val factory: (() -> Any?)?
) {
    /** Shows the row only while this returns true; null shows it always. */
    var shown: (() -> Boolean)? = null

    abstract fun createPreference(context: Context): Preference
}
