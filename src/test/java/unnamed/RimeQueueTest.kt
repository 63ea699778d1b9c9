package unnamed

import android.content.ContextWrapper
import android.content.res.AssetManager
import android.content.res.Resources
import android.view.KeyEvent
import com.solravex.imemodule.application.ImeSdkApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class RimeQueueTest {

    // The engine is started once for the whole run, so every test keeps one data directory.
    private class AppData(private val dir: File, private val assets: AssetManager? = null) :
        ContextWrapper(RuntimeEnvironment.getApplication()) {
        override fun getNoBackupFilesDir(): File = dir
        override fun getAssets(): AssetManager = assets ?: super.getAssets()
    }

    companion object {
        private val dataDir: File = Files.createTempDirectory("rime-data").toFile()
    }

    @Before
    fun setUp() {
        ImeSdkApplication.context = AppData(dataDir)
    }

    private fun type(keys: String) = keys.forEach { key ->
        val code = if (key.isDigit()) KeyEvent.KEYCODE_0 + (key - '0') else KeyEvent.KEYCODE_A + (key - 'a')
        RimeQueue.handleKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        RimeQueue.handleKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }

    private fun settled(): RimeSnapshot {
        val until = System.currentTimeMillis() + 60_000
        while (RimeQueue.latestSeq() && System.currentTimeMillis() < until) Thread.sleep(5)
        return RimeQueue.snapshot
    }

    private fun texts() = settled().candidates.map { it.text }

    private fun commit(text: String): String {
        RimeQueue.selectWord(texts().indexOf(text), false)
        return settled().commitText
    }

    @Test
    fun t9DigitsGiveNiHaoAndPrefixSpellsTheStart() {
        assertTrue(RimeQueue.prepareSchema("t9_pinyin"))
        type("64426")
        assertTrue(texts().toString(), "你好" in texts())
        val prefixes = settled().prefixes
        assertEquals("ni'hao", prefixes.first())
        // Kernel.wordsShowPinyin shows T9 input through this.
        assertEquals("ni'hao", PinyinCandidateResolver.buildSegmentedKey(settled()))
        RimeQueue.selectPrefix(prefixes.indexOf("ni"))
        assertEquals("ni'426", settled().rawInput)
        assertEquals("ni", PinyinCandidateResolver.extractPinyinPrefix(settled()))
        assertTrue("你好" in texts())
        assertEquals("你好", commit("你好"))
        assertFalse(settled().isComposing)
    }

    @Test
    fun qwertyPinyinGivesNiHao() {
        assertTrue(RimeQueue.prepareSchema("pinyin"))
        type("nihao")
        val first = texts().size
        assertTrue(RimeQueue.requestMore())
        assertTrue(texts().size > first)
        assertEquals("你好", commit("你好"))
    }

    @Test
    fun doublePinyinSeventeenKeyAndStrokeSchemasGiveTheirCandidates() {
        val cases = listOf(
            "double_pinyin_NATURAL" to "nihk", "double_pinyin_FLYPY_PLUS" to "nihc",
            "double_pinyin_ABC" to "nihk", "double_pinyin_MSPY" to "nihk",
            "double_pinyin_SOUGOU" to "nihk", "double_pinyin_ZIGUANG" to "nihq",
            "double_pinyin_ls17" to "njhhx",
        )
        for ((schema, keys) in cases) {
            assertTrue(schema, RimeQueue.prepareSchema(schema))
            type(keys)
            assertTrue("$schema ${texts()}", "你好" in texts())
        }
        assertTrue(RimeQueue.prepareSchema("stroke"))
        type("hs")
        assertEquals("十", texts().first())
    }

    @Test
    fun traditionalSettingTurnsSimplificationOff() {
        assertTrue(RimeQueue.prepareSchema("pinyin"))
        // Kernel.nativeUpdateImeOption pushes simplification = !traditionalChinese.
        RimeQueue.setOption("simplification", false)
        type("zhongguo")
        assertTrue(texts().toString(), "中國" in texts())
        RimeQueue.setOption("simplification", true)
        assertTrue(texts().toString(), "中国" in texts())
        RimeQueue.reset(CommitReason.CLEAR)
        assertEquals("", settled().rawInput)
    }

    @Test
    fun missingAssetsFailThePreparation() {
        // An app whose package holds no Rime assets: the system's assets only.
        ImeSdkApplication.context = AppData(Files.createTempDirectory("rime-none").toFile(), Resources.getSystem().assets)
        assertFalse(RimeQueue.prepareSchema("t9_pinyin"))
        assertEquals(PrepareState.FAILED, RimeAssetInstaller.getState())
        assertTrue(settled().requiresRecovery)
    }
}
