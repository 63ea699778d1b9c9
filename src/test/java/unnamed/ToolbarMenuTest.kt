package unnamed

import android.graphics.drawable.ColorDrawable
import com.solravex.imemodule.data.theme.ThemeManager
import com.solravex.imemodule.service.ImeHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The toolbar's jobs as a user does them: the left icon opens the function grid, a tile runs its action. */
@RunWith(RobolectricTestRunner::class)
class ToolbarMenuTest {

    /** The layout picker (切换键盘 in the grid) shows each layout with its Rime schema. */
    @Test
    fun layoutPickerSwitchesToEachLayoutAndSchema() {
        val host = ImeHost().start()
        val expected = listOf(
            Triple("26键", "QWERTY", "pinyin"),
            Triple("笔画", "STROKE", "stroke"),
            Triple("小鹤双拼", "QWERTY", "double_pinyin_flypy"),
            Triple("17键", "LX17", "double_pinyin_ls17"),
            Triple("手写", "HANDWRITING", "double_pinyin_ls17"),
            Triple("9键", "T9", "t9_pinyin"),
        )
        for ((tile, panel, schema) in expected) {
            host.tap("settings")
            host.tap("grid:切换键盘")
            host.tap("grid:$tile")
            assertEquals(tile, panel, host.openPanel())
            assertEquals(tile, schema, SettingsManager.getInstance().layoutPrefs.rimeInputMode.getValue())
        }
    }

    /** 深色模式 shows the dark theme, builds the keyboard again in its colours, and a second tap goes back. */
    @Test
    fun themeToggleChangesTheSettingAndTheKeyboard() {
        val host = ImeHost().start()
        val before = KeyboardManager.getInstance().currentKeyboard
        host.tap("settings")
        host.tap("grid:深色模式")
        assertTrue(ThemeManager.getCurrentTheme().isDark)
        assertEquals("T9", host.openPanel())
        assertNotSame(before, KeyboardManager.getInstance().currentKeyboard)
        // The board and the bar take the theme's bar colour (keys have borders by default).
        val view = host.service.mInputView
        fun painted() = listOf(view.mSkbRoot, view.mSkbCandidatesBarView).map { (it.background as ColorDrawable).color }
        assertEquals(List(2) { ThemeManager.DARK.barBackgroundColor }, painted())
        host.tap("settings")
        host.tap("grid:深色模式")
        assertFalse(ThemeManager.getCurrentTheme().isDark)
        assertEquals(List(2) { ThemeManager.LIGHT.barBackgroundColor }, painted())
    }

    /** A keyboard started at night shows the stored night theme on its board; 深色模式 then shows the day one. */
    @Test
    @Config(qualifiers = "night")
    fun keyboardStartedAtNightShowsTheNightTheme() {
        val host = ImeHost().start()
        val night = ThemeManager.colorConfig.darkTheme.readValue()
        assertEquals(night, ThemeManager.getCurrentTheme())
        assertEquals(night.barBackgroundColor, (host.service.mInputView.mSkbRoot.background as ColorDrawable).color)
        host.tap("settings")
        host.tap("grid:深色模式")
        assertFalse(ThemeManager.getCurrentTheme().isDark)
    }

    /** 花漾字 turns the style on; letters are committed with its marks. */
    @Test
    fun flowerTypefaceChangesCommittedLetters() {
        val host = ImeHost().start()
        host.tap("settings")
        host.tap("grid:花漾字")
        host.tap("中/英")
        host.tap("h")
        host.tap("i")
        assertEquals("h\u035C\u0361i\u035C\u0361", host.editorText())
    }

    /** 数字行 puts a row of digits over a phone's letter keys; a second tap takes it away. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    fun numberRowTileAddsAndRemovesTheDigitRow() {
        val host = ImeHost().start()
        for (tap in listOf("中/英", "settings", "grid:数字行", "1", "2")) host.tap(tap)
        assertEquals("12", host.editorText())
        host.tap("settings")
        host.tap("grid:数字行")
        assertFalse(host.keyNames().toString(), "1" in host.keyNames())
    }

    /** In edit mode (自定义) a dragged tile keeps its new place in a restarted service. */
    @Test
    fun draggedGridTileKeepsItsPlaceAfterRestart() {
        val host = ImeHost().start()
        host.tap("settings")
        host.tap("grid:自定义")
        val before = host.gridNames()
        host.tap("drag:${before[0]}:${before[2]}")

        val again = ImeHost().start()
        again.tap("settings")
        assertEquals(listOf(before[1], before[2], before[0]) + before.drop(3), again.gridNames())
    }

    /** In edit mode the + badge puts a function into the quick menu, and the toolbar row shows it. */
    @Test
    fun plusBadgeAddsTheFunctionToTheToolbar() {
        val host = ImeHost().start()
        val bar = host.service.mInputView.mSkbCandidatesBarView
        assertFalse(MenuMode.DarkTheme in bar.getDisplayedMenuItems())
        host.tap("settings")
        host.tap("grid:自定义")
        host.tap("badge:深色模式")
        // Room is read on a pool thread; the row changes on the main thread.
        val until = System.currentTimeMillis() + 10_000
        while (MenuMode.DarkTheme !in bar.getDisplayedMenuItems() && System.currentTimeMillis() < until) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(MenuMode.DarkTheme in bar.getDisplayedMenuItems())
    }

    /** The height overlay's handle makes the keyboard taller and saves the portrait ratio; reset restores both. */
    @Test
    fun heightDragIsSavedPerOrientationAndResetRestoresIt() {
        val host = ImeHost().start()
        val height = host.panelHeight()
        val prefs = SettingsManager.getInstance().layoutPrefs
        host.tap("settings")
        host.tap("grid:键盘高度")
        host.tap("height:up")
        host.tap("height:up")
        assertEquals(0.32f, prefs.keyboardHeightRatio.getValue(), 0.001f)
        assertEquals(0.5f, prefs.keyboardHeightRatioLandscape.getValue(), 0.001f)
        assertTrue(host.panelHeight() > height)

        host.tap("height:reset")
        assertEquals(0.3f, prefs.keyboardHeightRatio.getValue(), 0.001f)
        assertEquals(height, host.panelHeight())
    }

    /** In landscape with 悬浮键盘 on, the keyboard keeps portrait ratios: the drag and reset go to the portrait ratio. */
    @Test
    @Config(qualifiers = "land")
    fun heightDragOfTheLandscapeFloatingKeyboardIsKept() {
        val host = ImeHost().start()
        host.tap("settings")
        host.tap("grid:悬浮键盘")
        val height = host.panelHeight()
        host.tap("settings")
        host.tap("grid:键盘高度")
        host.tap("height:up")
        assertEquals(0.31f, SettingsManager.getInstance().layoutPrefs.keyboardHeightRatio.getValue(), 0.001f)
        assertTrue(host.panelHeight() > height)
        host.tap("height:reset")
        assertEquals(height, host.panelHeight())
    }
}
