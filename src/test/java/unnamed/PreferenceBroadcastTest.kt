package unnamed

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Process
import androidx.preference.PreferenceManager
import com.solravex.imemodule.application.ImeSdkApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PreferenceBroadcastTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val synced = mutableListOf<String>()
    private val listener = PreferenceSyncListener { key -> synced += key }

    @After
    fun tearDown() = PreferenceBroadcast.removeListener(listener)

    /** What sendChange broadcasts, as it arrives from another process of the app. */
    private fun fromOtherProcess(key: String, write: (android.content.SharedPreferences.Editor) -> Unit): Intent {
        val settingsProcessPrefs = context.getSharedPreferences("settings_process", Context.MODE_PRIVATE)
        settingsProcessPrefs.edit().also(write).commit()
        shadowOf(context as android.app.Application).clearBroadcastIntents()
        PreferenceBroadcast.sendChange(context, settingsProcessPrefs, key)
        val sent = shadowOf(context as android.app.Application).broadcastIntents.single()
        return Intent(sent).putExtra("preference_source_pid", Process.myPid() + 1)
    }

    @Test
    fun aChangeFromAnotherProcessIsWrittenHereAndReachesTheListener() {
        ImeSdkApplication.prepareForImeService(context)
        PreferenceBroadcast.addListener(listener)
        val intent = fromOtherProcess("keyboard_height_ratio") { it.putFloat("keyboard_height_ratio", 0.42f) }

        context.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(0.42f, PreferenceManager.getDefaultSharedPreferences(context).getFloat("keyboard_height_ratio", 0f))
        assertEquals(listOf("keyboard_height_ratio"), synced)
    }

    @Test
    fun aRemovedKeyIsRemovedAndOwnBroadcastsAreSkipped() {
        PreferenceBroadcast.addListener(listener)
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit().putString("translation_target_language", "ja").commit()
        val removed = fromOtherProcess("translation_target_language") { it.remove("translation_target_language") }

        assertEquals("translation_target_language", PreferenceBroadcast.applyChange(context, removed))
        assertFalse(prefs.contains("translation_target_language"))

        val own = Intent(removed).putExtra("preference_source_pid", Process.myPid())
        assertEquals(null, PreferenceBroadcast.applyChange(context, own))
        assertEquals(listOf("translation_target_language"), synced)
    }

    @Test
    fun aStringSetTravelsWhole() {
        val intent = fromOtherProcess("pinned") { it.putStringSet("pinned", setOf("a", "b")) }
        assertEquals("pinned", PreferenceBroadcast.applyChange(context, intent))
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getStringSet("pinned", null) == setOf("a", "b"))
    }
}
