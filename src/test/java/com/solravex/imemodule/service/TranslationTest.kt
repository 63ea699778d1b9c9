package com.solravex.imemodule.service

import android.view.ViewGroup
import androidx.core.view.descendants
import com.solravex.imemodule.libs.recyclerview.SwipeRecyclerView
import com.solravex.stub.server.AppServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.KeyboardManager
import unnamed.Language
import unnamed.MenuActionDispatcher
import unnamed.MenuMode

/**
 * Translation against the app server's stand-in: the toolbar's 翻译 opens the bar, the typed text
 * is translated and written into the editor, a changed text replaces that translation; without a
 * login token, with an expired one and on the server's error the bar shows its prompt instead.
 */
@RunWith(RobolectricTestRunner::class)
class TranslationTest {

    @Test
    fun typedTextIsTranslatedIntoTheEditor() {
        val host = ImeHost().initData("vip").start()
        host.tap("settings")
        host.tap("grid:翻译")
        for (tap in listOf("6", "4", "4", "2", "6", "pre:ni", "你好")) host.tap(tap)
        host.waitUntil("the translation") { host.editorText().isNotEmpty() }
        assertEquals("Hello", host.editorText())
        assertEquals("Hello", host.service.mInputView.candidateSource.get("你好", Language.ENGLISH))
        // The bar's text loses 好: its translation takes the place of the one before.
        host.tap("del")
        host.waitUntil("the new translation") { host.editorText() != "Hello" }
        assertEquals("You", host.editorText())
    }

    @Test
    fun withoutALoginTokenTheBarAsksForTheLogin() {
        val host = ImeHost().initData("none").start()
        // The clipboard panel's 翻译 on a copied text, selected by a long press.
        host.tap("clip:你好")
        MenuActionDispatcher.dispatchMenuMode(host.service.mInputView, MenuMode.ClipBoard)
        host.settle()
        host.layout()
        val panel = KeyboardManager.getInstance().currentKeyboard as ViewGroup
        val rows = panel.descendants.filterIsInstance<SwipeRecyclerView>().first()
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        host.tap("item:翻译")
        assertTrue(host.shownTexts().toString(), "登录后可使用实时翻译" in host.shownTexts())
        host.tap("item:打开App")
        assertEquals("login 519 ", host.lastHostEvent())
        assertEquals("", host.editorText())
    }

    @Test
    fun anExpiredLoginAsksForTheLogin() {
        val host = ImeHost(initData = AppServer.initData("expired")).start()
        host.service.mInputView.openTranslation("你好")
        host.waitUntil("the server's answer") { "登录后可使用实时翻译" in host.shownTexts() }
        assertEquals("", host.editorText())
    }

    @Test
    fun theServersErrorOffersRetry() {
        val host = ImeHost().initData("vip").start()
        host.tap("settings")
        host.tap("grid:翻译")
        host.tap("item:英语")
        host.tap("item:日语")
        host.service.mInputView.openTranslation("你好")
        host.waitUntil("the server's answer") { "重试" in host.shownTexts() }
        assertTrue(host.shownTexts().toString(), "暂不支持该语言的翻译" in host.shownTexts())
        assertEquals("", host.editorText())
    }
}
