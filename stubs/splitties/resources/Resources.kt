// Stand-in for splitties-resources (com.louiscad.splitties, not served by the registries here):
// theme attribute look-ups and drawables as the keyboard's code calls them.
package splitties.resources

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.TypedValue

/**
 * Resolves [attrRes] in this context's theme: the resource it points to (a style for a text
 * appearance), or its plain value when it points to none.
 */
fun Context.resolveThemeAttribute(attrRes: Int, resolveRefs: Boolean = true): Int {
    val value = TypedValue()
    if (!theme.resolveAttribute(attrRes, value, resolveRefs)) {
        throw Resources.NotFoundException("Attribute 0x${Integer.toHexString(attrRes)} is not in the theme")
    }
    return if (value.resourceId != 0) value.resourceId else value.data
}

/** The colour that theme attribute [attr] gives: a plain colour, or a colour list's default. */
fun Context.styledColor(attr: Int): Int {
    val value = TypedValue()
    if (!theme.resolveAttribute(attr, value, true)) {
        throw Resources.NotFoundException("Attribute 0x${Integer.toHexString(attr)} is not in the theme")
    }
    return if (value.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT) {
        value.data
    } else {
        getColorStateList(value.resourceId).defaultColor
    }
}

/** The drawable [drawableResId], styled by this context's theme. */
fun Context.drawable(drawableResId: Int): Drawable? = getDrawable(drawableResId)
