package unnamed

import android.app.Application
import com.solravex.imemodule.application.ImeSdkApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InputFeedbackUtilTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun aSoundLevelIsStoredRememberedForTheSwitchAndReachesTheKeyboard() {
        ImeSdkApplication.prepareForImeService(app)
        val prefs = SettingsManager.instance.layoutPrefs

        InputFeedbackUtil.setSoundLevel(app, FeedbackLevel.MEDIUM)
        InputFeedbackUtil.setSoundLevel(app, FeedbackLevel.OFF)

        assertEquals(FeedbackLevel.OFF.code, prefs.keyPressSoundLevel.value)
        // The switch turns sound back on at the last level that was not OFF.
        assertEquals(FeedbackLevel.MEDIUM.code, prefs.keyPressLastSoundLevel.value)
        // The keyboard (SettingsReceiver) takes the levels from the broadcast.
        InputFeedbackSettings.instance = null
        val sent = shadowOf(app).broadcastIntents.last()
        assertEquals(InputFeedbackSettings(FeedbackLevel.OFF, FeedbackLevel.SYSTEM), InputFeedbackUtil.fromIntent(sent))
        assertEquals(FeedbackLevel.OFF, InputFeedbackUtil.current().soundLevel)
    }
}
