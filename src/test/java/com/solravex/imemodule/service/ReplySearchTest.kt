package com.solravex.imemodule.service

import android.view.View
import android.widget.FrameLayout
import com.solravex.imemodule.R
import com.solravex.stub.server.AppServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.ChatMessageViewHolder
import unnamed.KeyboardManager
import unnamed.MenuMode
import unnamed.SearchPanel
import unnamed.SearchResultInfo

/**
 * The reply search against the app server's stand-in: the toolbar's 搜索 takes the copied text as
 * the keyword, the panel lists the server's replies, a copied reply goes into the editor, and a
 * hidden reply is covered by the VIP overlay.
 */
@RunWith(RobolectricTestRunner::class)
class ReplySearchTest {

    @Test
    fun searchListsRepliesCopiesOneAndCoversHiddenOnes() {
        val host = ImeHost().initData("free:5").start()
        host.tap("clip:晚安")
        host.service.mInputView.switchSkbMenuMode(MenuMode.Search, "")
        assertEquals("晚安", host.service.mInputView.mSearchInputView.getKeyword())
        host.tap("item:搜索")
        host.waitUntil("the results") {
            (KeyboardManager.getInstance().currentKeyboard as? SearchPanel)?.adapter?.items?.isNotEmpty() == true
        }
        val panel = KeyboardManager.getInstance().currentKeyboard as SearchPanel
        val first = panel.adapter.items[0] as SearchResultInfo
        host.layout()
        // The first reply's copy button (row 0 is the title, row 1 the first reply).
        val row = panel.recyclerView.findViewHolderForAdapterPosition(0) as ChatMessageViewHolder
        row.messageContainer.getChildAt(1).findViewById<View>(R.id.btn_copy)!!.performClick()
        assertEquals(first.entries[0].content, host.editorText())

        val hidden = (panel.adapter.items as List<*>).indexOfFirst { (it as SearchResultInfo).count > 0 }
        assertTrue("no hidden reply for a free account", hidden >= 0)
        val holder = panel.adapter.onCreateViewHolder(panel.recyclerView, 0) as ChatMessageViewHolder
        panel.adapter.onBindViewHolder(holder, hidden)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<FrameLayout>(R.id.vip_overlay)!!.visibility)
        panel.adapter.onBindViewHolder(holder, 0)
        assertEquals(View.GONE, holder.vipOverlay.visibility)
    }

    @Test
    fun aKeywordOfOneCharacterIsNotSearched() {
        val host = ImeHost().initData("free:5").start()
        host.tap("clip:好")
        host.service.mInputView.switchSkbMenuMode(MenuMode.Search, "")
        host.tap("item:搜索")
        host.waitFor(1800)
        assertTrue(KeyboardManager.getInstance().currentKeyboard !is SearchPanel)
    }

    @Test
    fun aTokenTheServerDoesNotKnowHandsTheLoginToTheHost() {
        val host = ImeHost(initData = AppServer.initData("stale-token")).start()
        host.tap("clip:晚安")
        host.service.mInputView.switchSkbMenuMode(MenuMode.Search, "")
        host.tap("item:搜索")
        host.waitUntil("the login hand-off") { host.lastHostEvent() != "none" }
        assertEquals("login 519 ", host.lastHostEvent())
    }
}
