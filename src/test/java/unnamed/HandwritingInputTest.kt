package unnamed

import com.solravex.imemodule.service.ImeHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Handwriting as a user writes: strokes on the handwriting keyboard, candidates in the bar, a tap. */
@RunWith(RobolectricTestRunner::class)
class HandwritingInputTest {
    private fun handwriting(): ImeHost {
        val host = ImeHost()
        SettingsManager.getInstance().layoutPrefs.pinyinMode.setValue(0x3011)
        return host.start()
    }

    @Test
    fun crossingStrokesOfferTenWithItsPinyinAndATapCommitsIt() {
        val host = handwriting()
        host.tap("draw:10:40:60:40")
        host.tap("draw:35:10:35:75")
        assertEquals("HANDWRITING", host.openPanel())
        assertEquals("十" to "shí", CandidateManager.getCandidates().first().let { it.text to it.comment })
        host.tap("cand:0")
        assertEquals("十" to emptyList<String>(), host.editorText() to host.candidates())
    }

    @Test
    fun strokesThatMatchNothingOfferNothingAndThePanelWritesOnAfterTheRecognitionTime() {
        val host = handwriting()
        // Three upright strokes: no character is written so.
        for (x in listOf(15, 30, 45)) host.tap("draw:$x:10:$x:70")
        assertEquals(emptyList<String>(), host.candidates())
        // After hand_writing_speed (500 ms) without a stroke the ink is cleared for the next character.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        host.tap("draw:10:40:60:40")
        host.tap("draw:35:10:35:75")
        host.tap("cand:0")
        assertEquals("十", host.editorText())
    }
}
