package unnamed

import android.content.Context
import android.content.ContextWrapper
import android.content.res.AssetManager
import android.content.res.Resources
import android.view.KeyEvent
import com.luck.inputcore.core.Kernel
import com.luck.inputcore.core.Rime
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

/** The Rime engine as the keyboard drives it: through Kernel, which fronts RimeQueue. */
@RunWith(RobolectricTestRunner::class)
class RimeKernelTest {

    // The engine is started once for the whole run, so every test keeps one data directory.
    private class AppData(private val dir: File, private val assets: AssetManager? = null) :
        ContextWrapper(RuntimeEnvironment.getApplication()) {
        override fun getNoBackupFilesDir(): File = dir
        override fun getAssets(): AssetManager = assets ?: super.getAssets()
        override fun getApplicationContext(): Context = this
    }

    companion object {
        private val dataDir: File = Files.createTempDirectory("rime-data").toFile()
    }

    @Before
    fun setUp() {
        ImeSdkApplication.prepareForImeService(AppData(dataDir))
    }

    private fun type(keys: String) = keys.forEach { key ->
        val code = if (key.isDigit()) KeyEvent.KEYCODE_0 + (key - '0') else KeyEvent.KEYCODE_A + (key - 'a')
        Kernel.inputKeyCode(KeyEvent(KeyEvent.ACTION_DOWN, code))
        Kernel.inputKeyCode(KeyEvent(KeyEvent.ACTION_UP, code))
    }

    private fun settled() {
        val until = System.currentTimeMillis() + 60_000
        while (RimeQueue.hasPendingWork() && System.currentTimeMillis() < until) Thread.sleep(5)
    }

    private fun texts(): List<String> {
        settled()
        return Kernel.candidates.map { it.text }
    }

    private fun commit(text: String): String {
        Kernel.getWordSelectedWord(texts().indexOf(text))
        settled()
        return Kernel.commitText
    }

    @Test
    fun t9DigitsGiveNiHaoAndPrefixSpellsTheStart() {
        assertTrue(Kernel.prepareImeSchema("t9_pinyin"))
        type("64426")
        assertTrue(texts().toString(), "你好" in texts())
        assertEquals("ni'hao", Kernel.prefixs.first())
        assertEquals("ni'hao", Kernel.wordsShowPinyin)
        Kernel.selectPrefix(Kernel.prefixs.indexOf("ni"))
        settled()
        assertEquals("ni", Kernel.fixedPinyinPrefix)
        assertTrue("你好" in texts())
        assertEquals("你好", commit("你好"))
        assertFalse(Kernel.hasComposingInput)
    }

    @Test
    fun qwertyPinyinGivesNiHao() {
        assertTrue(Kernel.prepareImeSchema("pinyin"))
        type("nihao")
        val first = texts().size
        assertTrue(Kernel.requestMoreCandidates())
        assertTrue(texts().size > first)
        assertEquals("你好", commit("你好"))
    }

    @Test
    fun doublePinyinSeventeenKeyAndStrokeSchemasGiveTheirCandidates() {
        val cases = listOf(
            "double_pinyin_natural" to "nihk", "double_pinyin_flypy" to "nihc",
            "double_pinyin_abc" to "nihk", "double_pinyin_mspy" to "nihk",
            "double_pinyin_sogou" to "nihk", "double_pinyin_ziguang" to "nihq",
            "double_pinyin_ls17" to "njhhx",
        )
        for ((schema, keys) in cases) {
            assertTrue(schema, Kernel.prepareImeSchema(schema))
            type(keys)
            assertTrue("$schema ${texts()}", "你好" in texts())
        }
        assertTrue(Kernel.prepareImeSchema("stroke"))
        type("hs")
        assertEquals("十", texts().first())
        // 17-key's Z key is zh (S sh, C ch): Z X N G spells zhong.
        assertTrue(Kernel.prepareImeSchema("double_pinyin_ls17"))
        type("zxng")
        assertTrue(texts().toString(), "中" in texts())
    }

    @Test
    fun settingsReachTheEngineAsOptions() {
        val keyPrefs = SettingsManager.instance!!.keyPrefs
        keyPrefs.traditionalChinese.setValue(true)
        keyPrefs.emojiEnabled.setValue(false)
        keyPrefs.predictionEnabled.setValue(false)
        // Preparing a schema pushes the options: simplification is the inverse of traditional.
        assertTrue(Kernel.prepareImeSchema("pinyin"))
        settled()
        assertFalse(Rime.getRimeOption("emoji") || Rime.getRimeOption("prediction"))
        type("zhongguo")
        assertTrue(texts().toString(), "中國" in texts())
        keyPrefs.traditionalChinese.setValue(false)
        Kernel.nativeUpdateImeOption()
        assertTrue(texts().toString(), "中国" in texts())
        Kernel.reset(CommitReason.CANDIDATE_X)
        settled()
        assertFalse(Kernel.hasComposingInput)
    }

    @Test
    fun installerRestoresAChangedRuntimeFile() {
        assertTrue(Kernel.prepareImeSchema("pinyin"))
        val context = ImeSdkApplication.context
        assertFalse(RimeAssetInstaller.prepareRimeAssets(context))
        val file = File(RimePaths.sharedDataPath, "build/default.yaml")
        val original = file.readText()
        file.writeText(original + "#")
        assertTrue(RimeAssetInstaller.prepareRimeAssets(context))
        assertEquals(original, file.readText())
    }

    @Test
    fun missingAssetsFailThePreparation() {
        // An app whose package holds no Rime assets: the system's assets only.
        val app = AppData(Files.createTempDirectory("rime-none").toFile(), Resources.getSystem().assets)
        val reported = ArrayList<Pair<PrepareState, String>>()
        val failure = runCatching {
            ImeSdkApplication.prepareForImeService(app)
                .prepareImeEngineForInput(ProgressListener2 { state, _, message -> reported += state to message }, false)
        }
        assertTrue(failure.isFailure)
        assertEquals(PrepareState.FAILED to "准备失败，点击重试", reported.last())
        assertEquals(PrepareState.FAILED, RimeAssetInstaller.getState())
        settled()
        assertTrue(RimeQueue.snapshot.requiresRecovery)
    }
}
