package unnamed

import com.alibaba.fastjson.JSONObject
import com.solravex.imemodule.capture.ShadowCaptureImage
import com.solravex.imemodule.capture.ShadowCaptureProjection
import com.solravex.imemodule.capture.ShadowCaptureProjectionManager
import com.solravex.imemodule.service.ImeHost
import com.solravex.stub.server.AppServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/** 识图: a captured screen or gallery pictures are uploaded and asked about; refusing ends it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCaptureProjectionManager::class, ShadowCaptureProjection::class, ShadowCaptureImage::class])
class ScreenshotUnderstandingTest {
    /** The toolbar's 识图 shows the privacy notice until 同意并开始识图, which goes on to the tasks, as 识图 does after. */
    @Test
    fun captureShowsThePrivacyNoticeUntilItIsAgreed() {
        // A fresh process: the notice is not agreed yet.
        MiaoyuTracker.enabled = false
        val host = ImeHost(initData = AppServer.initData(AppServer.newAccount(true, 0))).start()
        host.tap("settings")
        host.tap("grid:识图")
        assertEquals("CAPTUREPRIVACY", host.openPanel())
        host.tap("ui:同意并开始识图")
        assertEquals("CAPTURE_ACTIONS", host.openPanel())
        // Back on the keyboard, then the grid again.
        host.tap("settings")
        host.tap("settings")
        host.tap("grid:识图")
        assertEquals("CAPTURE_ACTIONS", host.openPanel())
    }

    /** 截取当前屏幕 with consent: the saved frame is attached, sent, and the answer commits on tap. */
    @Test
    fun capturedScreenIsAttachedAndAnswered() {
        val host = ImeHost(initData = AppServer.initData(AppServer.newAccount(true, 0))).start()
        // What the toolbar's 识图 entry opens (MenuActionDispatcher, entry 48).
        KeyboardManager.getInstance().switchKeyboard(ImeState.CAPTURE_ACTIONS)
        host.tap("ui:总结内容")
        host.tap("ui:截取当前屏幕")
        host.tap("consent:yes")
        assertEquals("AI_RESULT", host.openPanel())
        val answer = host.texts().firstOrNull { it.startsWith("图片1：") && it.contains("帮我总结这段内容") }
        assertTrue(host.texts().toString(), answer != null)
        host.tap("ui:" + answer!!.take(12))
        assertEquals(answer, host.editorText())
    }

    /** 从相册选择截图: two picked pictures go with the request, each described in the answer. */
    @Test
    fun galleryPicturesAreAttachedAndAnswered() {
        val host = ImeHost(initData = AppServer.initData(AppServer.newAccount(true, 0)), galleryImages = 2).start()
        KeyboardManager.getInstance().switchKeyboard(ImeState.CAPTURE_ACTIONS)
        host.tap("ui:从相册选择截图")
        host.tap("ui:🖼 图片1")
        host.tap("ui:🖼 图片2")
        host.tap("ui:发送(2)")
        val answer = host.texts().firstOrNull { it.startsWith("图片1：") }.orEmpty()
        // The gallery lists the newest first; each picture is described, whichever comes first.
        assertTrue(host.texts().toString(), answer.contains("64×48，整体偏亮") && answer.contains("128×96，整体偏暗"))
    }

    /** The pictures' upload address keeps the escapes of its path and query, less only not_check. */
    @Test
    fun uploadAddressKeepsItsEscapes() {
        val initData = JSONObject().fluentPut("ai_expert_upload_url", "https://ai.example.com/Api/Upload/my%20file?tag=a%2Bb&not_check=1")
        assertEquals("https://ai.example.com/Api/Upload/my%20file?tag=a%2Bb", UrlUtils.buildUploadUrl(initData))
    }

    /** Refusing the consent ends the capture, back on the input keyboard, which is asked to show again. */
    @Test
    fun refusedConsentEndsTheCaptureAndShowsTheKeyboard() {
        val host = ImeHost(initData = AppServer.initData(AppServer.newAccount(true, 0))).start()
        KeyboardManager.getInstance().switchKeyboard(ImeState.CAPTURE_ACTIONS)
        host.tap("ui:截取当前屏幕")
        host.tap("consent:no")
        assertNull(host.service.mInputView.captureRequest)
        assertEquals("T9", host.openPanel())
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("external UI restore requested reason=screen_capture_cancelled") })
    }
}
