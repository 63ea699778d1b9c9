package unnamed

import android.widget.TextView
import com.solravex.imemodule.service.ImeHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Voice input as a user starts it; the microphone and the system recogniser are the host's. */
@RunWith(RobolectricTestRunner::class)
class VoiceInputTest {
    @Test
    fun theSystemRecognisersResultIsWrittenIntoTheEditor() {
        val host = ImeHost().start()
        host.tap("long:space")
        host.tap("mic:allow")
        assertEquals("VOICE", host.openPanel())
        host.tap("hear:今天天气很好")
        assertEquals("今天天气很好", host.editorText())
    }

    @Test
    fun aRefusedMicrophoneGivesTheMessageAndNoPanel() {
        val host = ImeHost().start()
        host.tap("long:space")
        host.tap("mic:deny")
        assertEquals("没有录音权限" to "T9", ShadowToast.getTextOfLatestToast() to host.openPanel())
    }

    @Test
    fun theCloudEngineGetsItsTokenFromTheServerAndEndsOnSilenceWithoutText() {
        val host = ImeHost().initData("vip").start()
        host.tap("long:space")
        host.tap("mic:allow")
        // The token request and the NUI session run on their own threads; the microphone hears
        // silence, which ends the recording after the server's silence_timeout_seconds (10).
        val status = host.service.mInputView.mSkbCandidatesBarView.voiceToolbar
        fun shown() = (0 until status.childCount).mapNotNull { (status.getChildAt(it) as? TextView)?.text?.toString() }
        repeat(30) { if ("未检测到语音，请确认麦克风权限后重试" !in shown()) host.tap("wait:1000") }
        assertTrue(shown().toString(), "未检测到语音，请确认麦克风权限后重试" in shown())
        assertEquals("", host.editorText())
    }
}
