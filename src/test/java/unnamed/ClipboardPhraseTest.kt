package unnamed

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.os.PersistableBundle
import androidx.core.view.descendants
import com.solravex.imemodule.database.DataBaseKT
import com.solravex.imemodule.libs.recyclerview.SwipeRecyclerView
import com.solravex.imemodule.service.ImeHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Clipboard history, the paste strip, the clipboard/phrase panel and the phrase editor, through the keyboard. */
@RunWith(RobolectricTestRunner::class)
class ClipboardPhraseTest {
    private val clips get() = DataBaseKT.instance.getDao1()
    private val phrases get() = DataBaseKT.instance.getDao3()

    /** Opens the clipboard/phrase panel in this mode, as the toolbar's ClipBoard and Phrases entries do. */
    private fun ImeHost.openPanel(mode: MenuMode): ClipboardPhrasePanel {
        KeyboardManager.getInstance().switchKeyboard(ImeState.ClipBoard)
        val panel = KeyboardManager.getInstance().currentKeyboard as ClipboardPhrasePanel
        panel.setPanelMode(mode)
        service.mInputView.refreshCandidates()
        settle()
        layout()
        return panel
    }

    private fun ClipboardPhrasePanel.listed(): List<String> =
        (descendants.filterIsInstance<SwipeRecyclerView>().first().adapter as ClipboardAdapter).items.map { it.content }

    @Test
    fun aCopiedTextIsStoredAndThePasteStripCommitsIt() {
        val host = ImeHost().start()
        host.tap("clip:" + "会议改到三点")
        host.settle()

        assertEquals("TEXT", clips.findByContent("会议改到三点").contentType)
        assertTrue("会议改到三点" in host.shownTexts())
        host.tap("item:会议改到三点")
        assertEquals("会议改到三点", host.editorText())
        assertFalse("会议改到三点" in host.shownTexts())
    }

    @Test
    fun aSensitiveClipIsNeitherStoredNorOffered() {
        val host = ImeHost().start()
        val clip = ClipData.newPlainText("password", "hunter2-secret")
        clip.description.extras = PersistableBundle().apply { putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true) }
        (host.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(clip)
        host.settle()

        assertNull(clips.findByContent("hunter2-secret"))
        assertFalse("hunter2-secret" in host.shownTexts())
    }

    @Test
    fun theClipboardPanelPinsDeletesEditsAndInserts() {
        val host = ImeHost().start()
        host.tap("clip:" + "周五交报告")
        host.tap("clip:" + "明天见")
        host.settle()
        val panel = host.openPanel(MenuMode.ClipBoard)
        assertEquals(listOf("明天见", "周五交报告"), panel.listed().filter { it == "明天见" || it == "周五交报告" })

        host.tap("swipemenu:周五交报告:0")
        assertEquals(1, clips.findByContent("周五交报告").isKeep)
        host.tap("swipemenu:明天见:2")
        assertNull(clips.findByContent("明天见"))

        // Edit: the entry's text opens in the edit box, the keys change it, enter stores it.
        host.tap("swipemenu:周五交报告:1")
        host.tap("del")
        host.tap("del")
        host.tap("enter")
        assertEquals(1, clips.findByContent("周五交").isKeep)

        host.tap("item:周五交")
        assertEquals("周五交", host.editorText())

        // The pinned entry is still there after a restart, and first.
        host.restart()
        assertEquals("周五交", host.openPanel(MenuMode.ClipBoard).listed().first())
    }

    @Test
    fun aPhraseAddedInTheEditorIsListedAndInsertedWithItsField() {
        val host = ImeHost().start()
        host.openPanel(MenuMode.Phrases)
        // The panel's toolbar entry 添加常用语.
        host.service.mInputView.switchSkbMenu(MenuMode.AddPhrases, "")
        val editor = host.service.mInputView.mAddPhrasesLayout
        assertTrue(editor.isShown)
        editor.contentInput.setText("{{名字}}，会议改到三点")
        assertEquals("mzhy", editor.extraInput.text.toString())
        host.tap("enter")

        val phrase = phrases.findByContent("{{名字}}，会议改到三点")
        assertEquals(listOf("6949", "mzhy", "mwhy"), listOf(phrase.t9, phrase.qwerty, phrase.lx17))
        assertFalse(editor.isShown)

        host.restart()
        assertTrue("{{名字}}，会议改到三点" in host.openPanel(MenuMode.Phrases).listed())
        host.tap("item:{{名字}}，会议改到三点")
        if (host.openPanel() == "T9") host.tap("中/英")
        host.tap("l")
        host.tap("i")
        host.tap("enter")
        assertEquals("li，会议改到三点", host.editorText())
    }
}
