/*
 * Helpers that build preference screens in code: a titled category filled by a block, and plain
 * preferences with a title, an optional summary, an icon and a click action.
 */
package unnamed

import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen

import splitties.resources.drawable
import splitties.resources.styledColor

/**
 * The category is added to the screen before block runs, so preferences added inside block go into
 * a group already on the screen.
 */
fun PreferenceScreen.addCategory(titleRes: Int, block: PreferenceCategory.() -> Unit) {
    val title = context.getString(titleRes)
    PreferenceCategory(context).also {
        it.setTitle(title)
        addPreference(it)
    }.block()
}

fun PreferenceGroup.addPreference(title: String, summary: String?, iconRes: Int?, onClick: (() -> Unit)?) {
    val preference = Preference(context).apply {
        isSingleLineTitle = false
        setTitle(title)
        isCopyingEnabled = true
        setSummary(summary)

        // Without an icon the indent is removed; otherwise the drawable is tinted with the theme's
        // colorControlNormal.
        if (iconRes == null) {
            isIconSpaceReserved = false
        } else {
            val value = context.drawable(iconRes)?.apply {
                setTint(context.styledColor(android.R.attr.colorControlNormal))
            }
            icon = value
        }
    }
    if (onClick != null) {
        preference.setOnPreferenceClickListener { runOnClick(onClick, it) }
    }

    addPreference(preference)
}

/**
 * A null summaryRes gives no summary.
 */
fun PreferenceGroup.addPreferenceByResId(titleRes: Int, summaryRes: Int? = null, iconRes: Int? = null, onClick: (() -> Unit)? = null) =
    addPreference(context.getString(titleRes), summaryRes?.let { context.getString(it) }, iconRes, onClick)

fun PreferenceGroup.addPreferenceWithSummary(titleRes: Int, summary: String, onClick: (() -> Unit)? = null) =
    addPreference(context.getString(titleRes), summary, null, onClick)

/**
 * Returning true reports the click as handled.
 */
private fun runOnClick(onClick: () -> Unit, preference: Preference) = true.also { onClick() }
