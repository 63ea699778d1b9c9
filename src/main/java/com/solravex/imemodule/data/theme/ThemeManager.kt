package com.solravex.imemodule.data.theme

import android.graphics.Color
import androidx.preference.PreferenceManager
import com.solravex.imemodule.application.ImeSdkApplication
import unnamed.ThemeListener
import unnamed.sendThemeChangedBroadcast
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The keyboard's current theme. In day mode it is the light theme the user chose, in night mode
 * (darkMode, from the system's configuration) the dark one; applying a theme shows it until the
 * mode changes (the settings' theme rows store the two), tells the listeners and sends the theme
 * broadcast. Panels read the theme and the
 * look preferences (colorConfig) under the several names their code uses.
 */
object ThemeManager {
    @JvmField
    val LIGHT = Theme.Builtin(
        "Light", false,
        0xFFE9EBF0.toInt(), 0xFFF4F5F8.toInt(), Color.WHITE, 0xFFD3D7DE.toInt(), 0xFFC7CCD4.toInt(),
        0xFF1F2329.toInt(), 0xFF3A7BFA.toInt(), Color.WHITE
    )

    @JvmField
    val DARK = Theme.Builtin(
        "Dark", true,
        0xFF1C1D21.toInt(), 0xFF25262B.toInt(), 0xFF3A3B41.toInt(), 0xFF2C2D32.toInt(), 0xFF52535A.toInt(),
        0xFFE8E9ED.toInt(), 0xFF5B8FFF.toInt(), Color.WHITE
    )

    @JvmField
    val builtinThemes: List<Theme.Builtin> = listOf(LIGHT, DARK)

    /** Themes the user made; names are unique among all themes. */
    @JvmField
    val customThemes: MutableList<Theme.Custom> = CopyOnWriteArrayList()

    @JvmField
    val instance: ThemeManager = this

    @JvmField
    val colorConfig = ThemeColorConfig(PreferenceManager.getDefaultSharedPreferences(ImeSdkApplication.context))

    @JvmField val themeColorConfig = colorConfig
    @JvmField val panelSkinSettings: PanelSkinSettings = colorConfig
    @JvmField val prefs = colorConfig
    @JvmField val settings = colorConfig

    val config: ThemeColorConfig get() = colorConfig
    val showKeyBackground get() = colorConfig.showKeyBackground
    val keyCornerRadius get() = colorConfig.keyCornerRadius

    private val listeners = CopyOnWriteArrayList<ThemeListener>()

    /** Night mode as the system reports it; a change switches to that mode's theme. */
    @JvmStatic
    var darkMode: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            current = null
            notifyChanged(getCurrentTheme())
        }

    @Volatile
    private var current: Theme? = null

    @JvmStatic
    fun getInstance(): ThemeManager = this

    @JvmStatic
    fun getColorConfig(): ThemeColorConfig = colorConfig

    @JvmStatic
    fun labelSettings(): ThemeColorConfig = colorConfig

    /** The theme of the current mode, read from its preference on first use. */
    @JvmStatic
    fun getCurrentTheme(): Theme {
        current?.let { return it }
        val theme = if (darkMode) colorConfig.darkTheme.readValue() else colorConfig.lightTheme.readValue()
        current = theme
        return theme
    }

    @JvmStatic fun currentTheme(): Theme = getCurrentTheme()
    @JvmStatic fun current(): Theme = getCurrentTheme()
    @JvmStatic fun getActiveTheme(): Theme = getCurrentTheme()
    @JvmStatic fun activeTheme(): Theme = getCurrentTheme()
    @JvmStatic fun getTheme(): Theme = getCurrentTheme()
    /** The text colour of the current theme, for lists that keep it once. */
    fun getCurrentStyle(): Int = getCurrentTheme().textColor()
    fun textColor(): Int = getCurrentTheme().textColor()
    fun getColorResult(): Int = getCurrentTheme().getBackgroundColor()

    @JvmStatic
    fun ensureLoaded() {
        getCurrentTheme()
    }

    @JvmStatic
    fun findTheme(name: String): Theme? =
        builtinThemes.firstOrNull { it.themeName() == name } ?: customThemes.firstOrNull { it.themeName() == name }

    /** Makes the theme current until the mode changes; listeners hear of it only when it changed. */
    @JvmStatic
    fun applyTheme(theme: Theme) {
        val previous = getCurrentTheme()
        current = theme
        if (previous !== theme) {
            notifyChanged(theme)
            sendThemeChangedBroadcast(ImeSdkApplication.context, theme.themeName())
        }
    }

    /** Applies the theme with that name; null when no theme has it. */
    @JvmStatic
    fun applyTheme(name: String): Theme? = findTheme(name)?.also { applyTheme(it) }

    @JvmStatic
    fun addThemeChangeListener(listener: ThemeListener) {
        listeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun removeThemeChangeListener(listener: ThemeListener) {
        listeners.remove(listener)
    }

    private fun notifyChanged(theme: Theme) {
        for (listener in listeners) {
            listener.onThemeChanged(theme)
        }
    }
}
