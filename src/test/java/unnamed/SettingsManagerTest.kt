package unnamed

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.os.Process
import com.solravex.imemodule.application.ImeSdkApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val settings = ImeSdkApplication.prepareForImeService(app).let { SettingsManager.getInstance() }
    private val heard = mutableListOf<Pair<String, Any?>>()

    private fun syncBroadcasts() = shadowOf(app).broadcastIntents
        .filter { it.action == "com.solravex.imemodule.action.PREFERENCE_CHANGED" }

    @Test
    fun aSettingChangeReachesItsListenerAndIsSentToOtherProcesses() {
        val listener = ClipboardContentListener<DoublePinyinMode> { key, mode -> heard += key to mode }
        settings.keyPrefs.doublePinyinMode.addListener(listener)

        settings.keyPrefs.doublePinyinMode.value = DoublePinyinMode.mspy
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("double_pinyin_schema_mode" to DoublePinyinMode.mspy), heard)
        assertEquals(DoublePinyinMode.mspy, ServiceHolder.getService().keyPrefs.doublePinyinMode.getValue())
        val sent = syncBroadcasts().single()
        assertEquals("double_pinyin_schema_mode", sent.getStringExtra("preference_key"))
        assertEquals("mspy", sent.getStringExtra("preference_value"))
    }

    @Test
    fun aChangeFromTheSettingsProcessReachesTheListenerWithoutEcho() {
        val listener = ClipboardContentListener<Boolean> { key, on -> heard += key to on }
        settings.keyPrefs.traditionalChinese.addListener(listener)
        val fromSettingsProcess = Intent("com.solravex.imemodule.action.PREFERENCE_CHANGED")
            .putExtra("preference_key", "chinese_jian_fan_enable")
            .putExtra("preference_source_pid", Process.myPid() + 1)
            .putExtra("preference_type", "boolean")
            .putExtra("preference_value", true)

        app.sendBroadcast(fromSettingsProcess)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("chinese_jian_fan_enable" to true), heard)
        assertTrue(settings.keyPrefs.traditionalChinese.value)
        // Only the incoming broadcast: the applied change is not sent back.
        assertEquals(1, syncBroadcasts().size)
    }
}
