package unnamed

import com.solravex.imemodule.service.ImeHost
import com.solravex.stub.server.AppServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The AI expert (AI帮写) and the selection actions, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AiAssistantPanelsTest {
    /** 祝福大师: the occasion goes out, three streamed blessings show, and a tap commits one. */
    @Test
    fun blessingToolStreamsChoicesThatCommitOnTap() {
        val host = ImeHost(initData = AppServer.initData(AppServer.newAccount(true, 0))).start()
        host.service.mInputView.clearInputDraft()
        assertEquals("AI_RESULT", host.openPanel())
        host.tap("ui:🎁 祝福大师")
        host.tap("ui:🎂生日祝福")
        host.tap("ui:生成")
        val choices = host.texts().filter { it.contains("生日快乐") }
        assertEquals(host.texts().toString(), 3, choices.size)
        host.tap("ui:" + choices[1])
        assertEquals(choices[1], host.editorText())
    }

    /** A non-member without free uses gets the quota answer, with 开通会员. */
    @Test
    fun spentQuotaShowsOpenMembership() {
        val host = ImeHost(initData = AppServer.initData(AppServer.newAccount(false, 0))).start()
        host.service.mInputView.clearInputDraft()
        host.tap("ui:🤖 万能AI")
        host.tap("ui:帮我写一份工作计划")
        host.tap("ui:生成")
        assertTrue(host.texts().toString(), host.texts().any { it.contains("今日体验次数已用完") })
        assertTrue(host.texts().contains("开通会员"))
    }

    /** 选中操作: the selected 明天见 is replaced by the rewrite where it stood, and undo brings it back. */
    @Test
    fun selectionRewriteReplacesTheSelectionAndUndoRestoresIt() {
        val host = ImeHost(initData = AppServer.initData(AppServer.newAccount(true, 0))).start()
        host.editText.setText("好的明天见")
        host.tap("select:2-5")
        val view = host.service.mInputView
        view.setShowPaterStr(true)
        // With text selected the toolbar's row starts with 选中操作 (the row is laid out reversed, so it is the
        // last position); it runs MenuActionDispatcher's entry 51, which closes the paste strip first.
        host.tap("menu:${view.mSkbCandidatesBarView.getDisplayedMenuItems().lastIndex}")
        assertFalse(view.getShowPasteStr())
        assertEquals("SELECTION_ACTIONS", host.openPanel())
        assertTrue(host.texts().contains("「明天见」"))

        host.tap("ui:✨文本润色")
        assertEquals("好的明天见，有什么想法随时跟我说哦。", host.editorText())
        assertTrue(host.service.undoEditorOperation())
        assertEquals("好的明天见", host.editorText())
    }

    /** A layout picked while the AI expert's draft is typed ends the capture that was pending, on the picked keyboard. */
    @Test
    fun layoutSwitchWhileTypingTheDraftEndsThePendingCapture() {
        val host = ImeHost(initData = AppServer.initData(AppServer.newAccount(true, 0))).start()
        val view = host.service.mInputView
        view.clearInputDraft()
        view.menu!!.onCompose()
        // 识图's privacy notice was agreed before.
        MiaoyuTracker.enabled = true
        view.switchSkbMenu(MenuMode.Capture, "")
        assertTrue(view.capturePending)
        // The composer's toolbar row starts with the layout picker.
        host.tap("menu:0")
        host.tap("grid:26键")
        assertFalse(view.capturePending)
        assertEquals("QWERTY", host.openPanel())
        assertEquals(ImeState.QWERTY, view.cloudKeyboardState.target)
        assertEquals(MenuMode.AiExpert, KeyboardManager.getInstance().activeAiMode)
    }
}
