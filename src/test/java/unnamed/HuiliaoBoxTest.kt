package unnamed

import com.solravex.imemodule.application.ImeSdkApplication
import com.solravex.imemodule.service.ImeHost
import com.solravex.stub.server.AppServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The toolbar's 会聊 box (InputBox) against the server stand-in's huiliao_stream. */
@RunWith(RobolectricTestRunner::class)
class HuiliaoBoxTest {
    private fun openBoxWithDraft(initData: String, draft: String): ImeHost {
        val host = ImeHost(initData = initData).start()
        host.tap("settings")
        host.tap("grid:会聊")
        host.tap("clip:$draft")
        host.tap("item:粘贴")
        return host
    }

    /** A pasted draft, optimised for the 职场 scene: a tapped answer goes into the editor, and the draft outlives closing. */
    @Test
    fun pastedDraftIsOptimisedForTheSceneAndKeptAfterClosing() {
        val host = openBoxWithDraft(AppServer.initData(AppServer.newAccount(true, 0)), "你明天有空吗")
        val view = host.service.mInputView
        host.tap("item:通用")
        host.tap("item:职场")
        host.tap("item:优化")
        host.waitFor(1500)
        val answers = host.shownTexts().filter { it.startsWith("您好，") }
        assertEquals(host.shownTexts().toString(), 5, answers.size)
        assertTrue(answers.all { it.contains("您明天有空") })
        host.tap("item:" + answers[0])
        assertEquals(answers[0], host.editorText())

        host.tap("item:关闭会聊")
        assertFalse(view.huiliaoActive)
        assertFalse(view.aiEditor!!.isShown)
        host.tap("settings")
        host.tap("grid:会聊")
        assertTrue(view.aiEditor!!.isShown)
        assertEquals("你明天有空吗", view.aiEditor!!.inputField.text.toString())
    }

    /** 换一批 (PersonaChangeAction) asks again for the draft with the styles that were not on show. */
    @Test
    fun changePersonasAsksAgainWithTheOtherStyles() {
        val host = openBoxWithDraft(AppServer.initData(AppServer.newAccount(true, 0)), "周末去爬山")
        val view = host.service.mInputView
        host.tap("item:优化")
        host.waitFor(1500)
        val first = view.aiExpertImages.map { it.key }
        host.tap("item:换一批")
        host.waitFor(1500)
        val others = ChatStyles.parseStyles(ImeSdkApplication.getInitData().getJSONArray("styles")).map { it.key } - first
        assertTrue(view.aiExpertImages.map { it.key }.containsAll(others))
        assertEquals(5, host.shownTexts().count { it.contains("周末去爬山") && it != "周末去爬山" })
    }

    /** Without a login token the server answers 519: the host app is asked for its login. */
    @Test
    fun optimiseWithoutTokenHandsOverToLogin() {
        val host = openBoxWithDraft(AppServer.initData(""), "晚上一起吃饭")
        host.tap("item:优化")
        host.waitFor(1500)
        assertEquals("login 519 ", host.lastHostEvent())
    }

    /** A non-member whose free uses are spent gets 522: the host app is asked for its VIP page. */
    @Test
    fun spentQuotaHandsOverToVip() {
        val host = openBoxWithDraft(AppServer.initData(AppServer.newAccount(false, 0)), "晚上一起吃饭")
        host.tap("item:优化")
        host.waitFor(500)
        assertEquals("openvip 0 ", host.lastHostEvent())
    }
}
