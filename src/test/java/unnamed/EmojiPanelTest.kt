package unnamed

import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solravex.imemodule.R
import com.solravex.imemodule.database.DataBaseKT
import com.solravex.imemodule.service.ImeHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmojiPanelTest {
    /** The database outlives a test in this JVM: each test starts with no recently used items. */
    private fun start(): ImeHost = ImeHost(EditorInfo.IME_ACTION_SEND).start().also {
        DataBaseKT.instance.openHelper.writableDatabase.execSQL("DELETE FROM usedSymbol")
    }

    private fun panel() = KeyboardManager.getInstance().currentKeyboard as EmojiPanel

    /** The first item of the first page (the recently used group) of the open panel. */
    private fun firstItem(): String {
        val pages = panel().findViewById<RecyclerView>(R.id.emojiGroupRv)!!
        return pages.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.gv_item)!!.text.toString()
    }

    /** As the toolbar's 表情 entry opens it (MenuActionDispatcher, entry 30). */
    private fun openEmoji(host: ImeHost) {
        KeyboardManager.getInstance().switchKeyboard(ImeState.SYMBOL)
        panel().setEmojisView(EmojiMenuMode.Emojicon)
        host.layout()
    }

    /** 😀 tapped after 😃 commits and, after the panel is opened again, leads the recent group. */
    @Test
    fun tappedEmojiCommitsAndLeadsTheRecentGroupAfterReopening() {
        val host = start()
        openEmoji(host)
        host.tap("item:😃")
        host.tap("item:😀")
        assertEquals("😃😀", host.editorText())

        KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
        openEmoji(host)
        assertEquals("😀", firstItem())
        assertEquals(listOf("😀", "😃"), DataBaseKT.instance.usedSymbolDao().getEmojiUsedSymbol().map { it.symbol })
    }

    /** The keyboard's 符号 key opens the symbol pages; a symbol commits and is kept as a symbol. */
    @Test
    fun symbolKeyOpensTheSymbolPagesAndASymbolCommits() {
        val host = start()
        host.tap("符号")
        assertEquals("SYMBOL", host.openPanel())
        assertEquals(EmojiMenuMode.Symbol, panel().menuMode)
        host.tap("item:。")
        assertEquals("。", host.editorText())
        assertEquals(listOf("。"), DataBaseKT.instance.usedSymbolDao().getSymbolUsedSymbol().map { it.symbol })
        assertTrue(DataBaseKT.instance.usedSymbolDao().getEmojiUsedSymbol().isEmpty())
    }

    /** Delete held in the panel deletes once, then again every 50 ms, and stops when lifted. */
    @Test
    fun heldDeleteRepeatsUntilLifted() {
        val host = start()
        host.tap("符号")
        repeat(20) { host.tap("item:，") }
        host.tap("hold:del:600")
        val left = host.editorText().length
        assertTrue("left $left", left in 1..17)
        host.tap("item:。")
        assertEquals(left + 1, host.editorText().length)
    }
}
