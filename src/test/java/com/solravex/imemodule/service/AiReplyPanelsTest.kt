package com.solravex.imemodule.service

import android.content.Context
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.solravex.imemodule.R
import com.solravex.imemodule.application.ImeHostInitCoordinator
import com.solravex.imemodule.application.ImeSdkApplication
import com.solravex.stub.server.AppServer
import java.io.BufferedReader
import java.io.StringReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.AsyncExecutor

/**
 * The AI reply panels against the app server's stand-in: 帮回复, 帮润色 and 话术 stream their answers
 * into the editor; login and VIP routing; the membership plans and the buy hand-off; the stream
 * reading they rest on; 妙语's opening lines.
 */
@RunWith(RobolectricTestRunner::class)
class AiReplyPanelsTest {

    @Test
    fun banghuifuStreamsAReplyToTheCopiedText() {
        val host = ImeHost().initData("free:3").start()
        host.tap("clip:你今天怎么没回我消息")
        host.tap("open:BANGHUIFU")
        host.tap("item:温柔体贴")
        host.waitUntil("the reply") { host.editorText().endsWith("～") }
        assertTrue(host.editorText(), host.editorText().startsWith("抱歉呀，我今天没回你消息"))
    }

    @Test
    fun bangrunsePolishesThePastedDraftAndHuashuTypesAPhrase() {
        val host = ImeHost().initData("free:3").start()
        host.tap("clip:我明天要加班，周末再约吧")
        host.tap("open:BANGRUNSE")
        host.tap("item:粘贴")
        host.tap("item:温柔体贴")
        host.waitUntil("the polished text") { host.editorText().endsWith("～") }
        assertEquals("亲爱的，我明天要加班，周末再约吧～", host.editorText())

        host.tap("open:HUASHU")
        host.waitUntil("the catalogue") { host.findText(host.service.mInputView, "第一次打招呼") != null }
        host.tap("item:第一次打招呼")
        host.waitUntil("the phrase") { host.editorText().isNotEmpty() && host.findText(host.service.mInputView, "👋第一次打招呼") != null }
        assertFalse(host.editorText().startsWith("亲爱的"))
    }

    @Test
    fun withoutATokenTheLoginIsHandedToTheHost() {
        val host = ImeHost().initData("none").start()
        host.tap("clip:在吗")
        host.tap("open:BANGHUIFU")
        host.tap("item:温柔体贴")
        host.waitUntil("the login hand-off") { host.lastHostEvent() != "none" }
        assertEquals("login 519 ", host.lastHostEvent())
        assertEquals("", host.editorText())
    }

    @Test
    fun aRequestSignedWithAnotherSaltIsNotLoggedIn() {
        val host = ImeHost()
        val data = JSON.parseObject(AppServer.initData(AppServer.newAccount(true, 0)))
        data["salt"] = data.getString("salt") + "x"
        ImeHostInitCoordinator.submit(host.activity, data.toJSONString(), ImeSdkApplication.prepareForImeService(host.activity))
        host.start()
        host.tap("clip:在吗")
        host.tap("open:BANGHUIFU")
        host.tap("item:温柔体贴")
        host.waitUntil("the login hand-off") { host.lastHostEvent() != "none" }
        assertEquals("login 519 ", host.lastHostEvent())
    }

    @Test
    fun spentFreeUsesAskForVipAndThePlansHandTheBuyToTheHost() {
        val host = ImeHost().initData("free:0").start()
        host.tap("clip:在吗")
        host.tap("open:BANGHUIFU")
        host.tap("item:温柔体贴")
        val toast = host.service.mInputView.findViewById<TextView>(R.id.kb_custom_toast_text)!!
        host.waitUntil("the 522 answer") { toast.text.isNotEmpty() }
        assertEquals("体验次数已用完，请升级VIP享无限次数", toast.text.toString())

        host.waitUntil("the VIP panel") { host.openPanel() == "VIP" }
        for (price in listOf("¥18.0", "¥45.0", "¥128.0")) {
            assertEquals("plan $price", 1, host.texts().count { it == price })
        }
        host.tap("item:立即开通")
        assertEquals("buy 1 1", host.lastHostEvent())
        host.tap("item:季度会员")
        host.tap("item:立即开通")
        assertEquals("buy 2 2", host.lastHostEvent())
        host.tap("item:关闭")
        assertEquals(emptyList<String>(), host.texts())
    }

    @Test
    fun miaoyuListsACategorysLinesAndATappedLineReplacesTheText() {
        val host = ImeHost().initData("free:3").start()
        host.editText.setText("原来的字")
        host.tap("open:MIAOYU")
        host.waitUntil("the first category's lines") { host.findText(host.service.mInputView, "嗨，想认识一下你～") != null }
        host.tap("item:幽默开场")
        host.waitUntil("the lines of 幽默开场") { host.findText(host.service.mInputView, "我掐指一算，想认识一下你～") != null }
        host.tap("item:我掐指一算，想认识一下你～")
        assertEquals("我掐指一算，想认识一下你～", host.editorText())
    }

    @Test
    fun miaoyuWithoutATokenSaysTheLoginExpired() {
        val host = ImeHost().initData("none").start()
        host.tap("open:MIAOYU")
        val toast = host.service.mInputView.findViewById<TextView>(R.id.kb_custom_toast_text)!!
        host.waitUntil("the message") { toast.text.isNotEmpty() }
        assertEquals("您登录状态已失效，请重新登录哦", toast.text.toString())
    }

    @Test
    fun aStreamIsHandedOnInPiecesWholeCharactersOnlyUntilTheRequestEnds() {
        val text = "好的😄".repeat(20)
        val pieces = mutableListOf<String>()
        AsyncExecutor.readStreamInChunks(BufferedReader(StringReader(text)), { true }) { pieces += it }
        assertEquals(text, pieces.joinToString(""))
        assertTrue(pieces.size > 1)
        assertTrue(pieces.none { Character.isHighSurrogate(it.last()) })

        val kept = mutableListOf<String>()
        var reads = 0
        AsyncExecutor.readStreamInChunks(BufferedReader(StringReader(text)), { ++reads < 30 }) { kept += it }
        assertTrue(kept.joinToString("").length < text.length)
    }
}
