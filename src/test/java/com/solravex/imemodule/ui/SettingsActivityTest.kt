package com.solravex.imemodule.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.recyclerview.widget.RecyclerView
import com.solravex.imemodule.R
import com.solravex.imemodule.data.theme.ThemeManager
import com.solravex.imemodule.database.DataBaseKT
import com.solravex.imemodule.service.ImeHost
import com.solravex.imemodule.ui.activity.SettingsActivity
import com.solravex.imemodule.view.preference.EditTextIntPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import unnamed.EditTextIntPreferenceItem
import unnamed.FeedbackLevel
import unnamed.InputFeedbackUtil
import unnamed.KeyboardManager
import unnamed.ProgressSlider
import unnamed.SettingsManager
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp")
class SettingsActivityTest {
    private val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    private val host = activity.supportFragmentManager.findFragmentById(R.id.settings_nav_host) as NavHostFragment

    private fun open(destination: Int): Fragment {
        host.navController.navigate(destination)
        shadowOf(Looper.getMainLooper()).idle()
        return host.childFragmentManager.primaryNavigationFragment!!
    }

    private fun <T : View> ViewGroup.all(type: Class<T>): List<T> = (0 until childCount).flatMap {
        val child = getChildAt(it)
        (if (type.isInstance(child)) listOf(type.cast(child)!!) else emptyList()) + ((child as? ViewGroup)?.all(type) ?: emptyList())
    }

    @Test
    fun theLauncherListsTheScreensAndEachScreenListsItsRows() {
        val start = host.childFragmentManager.primaryNavigationFragment as PreferenceFragmentCompat
        assertEquals(6, start.preferenceScreen.preferenceCount)
        for (screen in listOf(R.id.inputSettingsFragment, R.id.keyboardSettingFragment, R.id.handwritingSettingsFragment, R.id.themeFragment)) {
            assertTrue((open(screen) as PreferenceFragmentCompat).preferenceScreen.preferenceCount > 1)
        }
        assertEquals(2, (open(R.id.keyboardFeedbackFragment).view as ViewGroup).all(ProgressSlider::class.java).size)
    }

    @Test
    fun eachScreenShowsItsOwnTitleAlsoAfterGoingBack() {
        assertEquals("输入法设置", activity.supportActionBar!!.title)
        open(R.id.keyboardFeedbackFragment)
        assertEquals("按键反馈", activity.supportActionBar!!.title)
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("输入法设置", activity.supportActionBar!!.title)
        open(R.id.themeFragment)
        assertEquals("主题", activity.supportActionBar!!.title)
    }

    @Test
    fun switchingOneHandedModeShowsAndHidesTheDirectionRowAtOnce() {
        val screen = open(R.id.keyboardSettingFragment) as PreferenceFragmentCompat
        val rows = screen.listView.adapter as PreferenceGroup.PreferencePositionCallback
        val tapSwitch = {
            screen.listView.findViewHolderForAdapterPosition(rows.getPreferenceAdapterPosition("keyboard_one_handed_mod_enable"))!!.itemView.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            rows.getPreferenceAdapterPosition("keyboard_one_handed_mod") >= 0
        }
        assertEquals(listOf(true, false), listOf(tapSwitch(), tapSwitch()))
    }

    @Test
    fun choosingADoublePinyinSchemeSwitchesTheSchema() {
        val screen = open(R.id.inputSettingsFragment) as PreferenceFragmentCompat
        val scheme = screen.findPreference<ListPreference>("double_pinyin_schema_mode")!!
        scheme.value = "natural"
        shadowOf(Looper.getMainLooper()).idle()
        val layout = SettingsManager.instance.layoutPrefs
        assertEquals("double_pinyin_natural", layout.rimeInputMode.value)
        assertEquals(4113, layout.pinyinMode.value)
    }

    @Test
    fun theSoundLevelIsStoredAndSentToTheKeyboard() {
        val view = open(R.id.keyboardFeedbackFragment).view as ViewGroup
        view.all(SwitchCompat::class.java).first().isChecked = true
        assertEquals(FeedbackLevel.SYSTEM, InputFeedbackUtil.current().soundLevel)
        val slider = view.all(ProgressSlider::class.java).first()
        val track = slider.width - 2f * slider.leftPadding - 2
        val x = slider.leftPadding + 1 + track * 3 / 4
        val now = SystemClock.uptimeMillis()
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10f, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10f, 0))
        assertEquals(FeedbackLevel.MEDIUM.code, SettingsManager.instance.layoutPrefs.keyPressSoundLevel.value)
        val sent = shadowOf(activity.application).broadcastIntents.last { it.action == "com.solravex.imemodule.action.INPUT_FEEDBACK_CHANGED" }
        assertEquals(FeedbackLevel.MEDIUM.code, sent.getIntExtra("sound_level", -1))
    }

    /** The keyboard runs on Robolectric's usual screen, as in the keyboard's own tests (its layout outlives a test). */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun choosingAThemeRecoloursTheRunningKeyboard() {
        ImeHost().start()
        val before = KeyboardManager.getInstance().currentKeyboard
        val screen = open(R.id.themeFragment) as PreferenceFragmentCompat
        screen.listView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val themes = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals(listOf("Light", "Dark"), (0 until themes.count).map { themes.adapter.getItem(it).toString() })
        try {
            themes.performItemClick(null, 1, 1)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("Dark", screen.preferenceManager.sharedPreferences!!.getString("light_mode_theme", null))
            assertTrue(ThemeManager.getCurrentTheme().isDark)
            assertNotSame(before, KeyboardManager.getInstance().currentKeyboard)
            // The night row's choice is stored for night mode; the day keyboard stays Dark.
            screen.listView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("Light", screen.preferenceManager.sharedPreferences!!.getString("dark_mode_theme", null))
            assertTrue(ThemeManager.getCurrentTheme().isDark)
        } finally {
            // ThemeManager outlives the test: the day and night themes go back for the tests after this one.
            ThemeManager.colorConfig.lightTheme.setValue(ThemeManager.LIGHT)
            ThemeManager.colorConfig.darkTheme.setValue(ThemeManager.DARK)
            ThemeManager.applyTheme(ThemeManager.LIGHT)
        }
    }

    /** Writes the theme screen to $java.io.tmpdir/settings-theme.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun eachThemeTileShowsItsThemesColours() {
        val screen = open(R.id.themeFragment) as PreferenceFragmentCompat
        val page = activity.window.decorView
        val png = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888).also { page.draw(Canvas(it)) }
        File(System.getProperty("java.io.tmpdir"), "settings-theme.png").outputStream().use { png.compress(Bitmap.CompressFormat.PNG, 100, it) }
        for ((row, theme) in listOf(ThemeManager.LIGHT, ThemeManager.DARK).withIndex()) {
            val frame = screen.listView.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(android.R.id.widget_frame) as ViewGroup
            val spaceBar = (frame.getChildAt(0) as ViewGroup).getChildAt(1)
            val at = IntArray(2).also(spaceBar::getLocationInWindow)
            assertEquals(theme.spaceBarColor, png.getPixel(at[0] + spaceBar.width / 2, at[1] + spaceBar.height / 2))
        }
    }

    @Test
    fun aSideSymbolTypedOnItsScreenIsStoredForTheColumn() {
        val list = open(R.id.sidebarSymbolFragment).view as RecyclerView
        val blank = list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemView as ViewGroup
        blank.all(EditText::class.java).last().setText("@")
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val stored = DataBaseKT.getInstance().dao4.getAll()
        assertTrue(stored.any { it.symbolKey == "@" && it.symbolValue == "@" && it.type == "pinyin" })
        assertTrue(stored.any { it.symbolValue == "，" })
    }

    @Test
    fun anIntFieldRefusesTextThatIsNoNumberAndKeepsToItsRange() {
        val screen = open(R.id.handwritingSettingsFragment) as PreferenceFragmentCompat
        val field = EditTextIntPreferenceItem(R.string.paint_thickness, "int_field", 30, 10, 200, "秒", null)
            .createPreference(activity) as EditTextIntPreference
        screen.preferenceScreen.addPreference(field)
        field.text = "abc"
        assertEquals("30秒", field.value())
        field.text = "999"
        assertEquals(200, screen.preferenceManager.sharedPreferences!!.getInt("int_field", 0))
    }
}
