/*
 * Helpers for androidx preferences: reflective access to Preference's private mDefaultValue field,
 * and 8dp vertical margins for a dialog's message view.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import androidx.preference.Preference
import androidx.preference.PreferenceDialogFragmentCompat
import java.lang.reflect.Field

object PreferenceUtils {
    /**
     * The field is looked up on first use only, and getDeclaredField throws NoSuchFieldException
     * if it is absent.
     */
    val defaultValueFieldLazy = lazy { getDefaultValueField() }

    fun getDefaultValueField(): Field {
        return Preference::class.java.getDeclaredField("mDefaultValue").apply {
            isAccessible = true
        }
    }

    fun PreferenceDialogFragmentCompat.adjustMessageMargin(contentView: View) {
        contentView.findViewById<View>(android.R.id.message)?.let { messageView ->
            val params = messageView.layoutParams as ViewGroup.MarginLayoutParams
            val margin = (8f * requireContext().resources.displayMetrics.density).toInt()
            params.topMargin = margin
            params.bottomMargin = margin
            messageView.layoutParams = params
        }
    }
}
