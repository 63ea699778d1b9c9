package com.solravex.imemodule.data.theme

import android.content.SharedPreferences
import unnamed.BooleanPreference
import unnamed.IntPrefValue

/**
 * How the AI panels draw their background: a rounded card in the theme colour ("background_float")
 * with the corner radius in px ("menu_key_radius").
 */
open class PanelSkinSettings(preferences: SharedPreferences) {
    @JvmField
    val backgroundEnabled = BooleanPreference(preferences, "background_float", true)

    @JvmField
    val cornerRadius = IntPrefValue(preferences, "menu_key_radius", 24)
}
