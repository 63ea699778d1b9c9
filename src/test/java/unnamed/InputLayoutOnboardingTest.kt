package unnamed

import com.solravex.imemodule.service.ImeHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The first-run layout choice: shown once on a pending state, a tapped layout becomes the keyboard. */
@RunWith(RobolectricTestRunner::class)
class InputLayoutOnboardingTest {

    @Test
    fun pendingStateOffersLayoutsOnceAndTheChoiceSticks() {
        val host = ImeHost()
        SettingsManager.getInstance().layoutPrefs.layoutOnboarding.setValue(InputLayoutType.PENDING.value)
        host.start()
        assertEquals("INPUT_LAYOUT_ONBOARDING", host.openPanel())
        host.tap("item:26键")
        assertEquals("QWERTY", host.openPanel())
        assertEquals("pinyin", SettingsManager.getInstance().layoutPrefs.rimeInputMode.getValue())
        host.restart()
        assertEquals("QWERTY", host.openPanel())
    }
}
