package com.solravex.imemodule.data.theme

import android.content.SharedPreferences
import unnamed.BooleanPreference
import unnamed.FloatPreference
import unnamed.IntPrefValue
import unnamed.PreferenceProperty
import unnamed.ThemePreference

/**
 * The keyboard's look: the day and night themes, key shape and labels, and the panel card
 * (PanelSkinSettings). The panels reach it as ThemeManager.colorConfig, prefs, settings and
 * config; the second names below are the ones their code uses for the same preference.
 */
class ThemeColorConfig(preferences: SharedPreferences) : PanelSkinSettings(preferences) {
    @JvmField val background_float = backgroundEnabled
    @JvmField val roundedBackground = backgroundEnabled
    @JvmField val cornerEnabled = backgroundEnabled
    @JvmField val roundedCorners = backgroundEnabled
    @JvmField val menu_key_radius = cornerRadius

    /** The theme in day mode and the one in night mode, stored by name. */
    @JvmField val lightTheme = ThemePreference(preferences, "light_mode_theme", ThemeManager.LIGHT)
    @JvmField val darkTheme = ThemePreference(preferences, "dark_mode_theme", ThemeManager.DARK)

    /** Keys drawn as rounded cards, with this radius in px. */
    @JvmField val showKeyBackground = BooleanPreference(preferences, "key_border", true)
    @JvmField val keyCornerRadius = IntPrefValue(preferences, "key_radius", 12)
    /** Function keys and the return key in their own colours. */
    @JvmField val keyColorByAction = BooleanPreference(preferences, "key_color_by_action", true)
    @JvmField val iconBackgroundEnabled = BooleanPreference(preferences, "menu_icon_background", false)

    @JvmField val animationEnabled = BooleanPreference(preferences, "key_animation", true)
    @JvmField val soundEnabled = BooleanPreference(preferences, "key_sound", false)
    @JvmField val primaryOption = animationEnabled
    @JvmField val secondaryOption = soundEnabled

    /** Key labels: bold text, the symbol above (swiped up to type it), the mnemonic below. */
    @JvmField val boldLabel = BooleanPreference(preferences, "keyboard_font_bold", false)
    @JvmField val smallLabelEnabled = BooleanPreference(preferences, "keyboard_symbol_show", true)
    @JvmField val mnemonicLabel = BooleanPreference(preferences, "keyboard_mnemonic_show", true)
    /** How far a key is swiped up to type its symbol. */
    @JvmField val inputMode = EnumPreference(preferences, "keyboard_symbol_slide_up_mod", SlideUpDistance.Short)

    /** The gap around each key, per mille of the keyboard's width and height. */
    @JvmField val keyWidthPermille = IntPrefValue(preferences, "key_width_permille", 6)
    @JvmField val toolbarIconPermille = IntPrefValue(preferences, "toolbar_icon_permille", 10)
    /** Size of the key popups, as a factor. */
    @JvmField val sizeScale = FloatPreference(preferences, "key_popup_scale", 1f)
    @JvmField val thesaurus = BooleanPreference(preferences, "thesaurus", false)
    @JvmField val layoutSwitch = BooleanPreference(preferences, "layout_switch", false)
    /** The split keyboard's tile in the function grid (MenuEntranceAdapter); a stored value with no row of its own. */
    @JvmField val splitLayout = BooleanPreference(preferences, "split_layout", false)
    @JvmField val deleteOnTop = BooleanPreference(preferences, "keyboard_delete_location_top", false)

    /** The T9 layout puts delete at the end of the first row. */
    val swapKeys: Boolean get() = deleteOnTop.readValue()

    // Kotlin callers read these through get-functions.
    fun getLightTheme() = lightTheme
    fun getDarkTheme() = darkTheme
    fun getSoundEnabled() = soundEnabled
    fun getAnimationEnabled() = animationEnabled
    fun getThemeApplier(): ThemeManager = ThemeManager

    fun boldLabelPref() = boldLabel
    fun topLabelPref() = smallLabelEnabled
    fun bottomLabelPref() = mnemonicLabel

    enum class SlideUpDistance { Short, Medium, Long }

    /** An enum stored by its name; an unknown name gives the default. */
    class EnumPreference<E : Enum<E>>(preferences: SharedPreferences, key: String, defaultValue: E) :
        PreferenceProperty<E>(preferences, key, defaultValue) {
        override fun readValue(): E {
            val stored = preferences.getString(key, null) ?: return defaultValue
            return defaultValue.declaringJavaClass.enumConstants.firstOrNull { it.name == stored } ?: defaultValue
        }

        override fun saveValue(value: E) {
            preferences.edit().putString(key, value.name).apply()
        }

        override fun writeValue(editor: SharedPreferences.Editor) {
            editor.putString(key, readValue().name)
        }
    }
}
