package com.solravex.imemodule.data.theme

import android.content.res.Configuration
import androidx.preference.PreferenceManager
import com.solravex.imemodule.application.ImeSdkApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.DarkModeUtils
import unnamed.ThemeListener
import unnamed.extractThemeName

@RunWith(RobolectricTestRunner::class)
class ThemeManagerTest {
    private fun night(on: Boolean) = Configuration().apply {
        uiMode = if (on) Configuration.UI_MODE_NIGHT_YES else Configuration.UI_MODE_NIGHT_NO
    }

    @Test
    fun darkModeAndAChosenThemeReachTheListener() {
        val app = RuntimeEnvironment.getApplication()
        ImeSdkApplication.context = app
        val seen = mutableListOf<String>()
        val listener = ThemeListener { seen += it.themeName() }
        ThemeManager.addThemeChangeListener(listener)
        try {
            // The system switches to night mode and back, as ImeService passes it on.
            ThemeManager.darkMode = DarkModeUtils.isDarkMode(night(true))
            assertEquals(true, ThemeManager.getCurrentTheme().isDark())
            ThemeManager.darkMode = DarkModeUtils.isDarkMode(night(false))

            // The settings choose the dark theme for day mode by name (SettingsReceiver's call).
            ThemeManager.applyTheme("Dark")
            ThemeManager.applyTheme(ThemeManager.getCurrentTheme())
            assertEquals(listOf("Dark", "Light", "Dark"), seen)
            // The day theme stays the settings' choice, so the toolbar's toggle can go back to it.
            assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("light_mode_theme", null))
            assertEquals("Dark", extractThemeName(shadowOf(app).broadcastIntents.last()))
            assertNull(ThemeManager.applyTheme("没有这个主题"))
        } finally {
            ThemeManager.removeThemeChangeListener(listener)
            ThemeManager.applyTheme(ThemeManager.LIGHT)
        }
    }
}
