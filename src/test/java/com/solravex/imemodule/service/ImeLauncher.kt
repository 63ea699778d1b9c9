package com.solravex.imemodule.service

import com.solravex.imemodule.capture.ShadowCaptureImage
import com.solravex.imemodule.capture.ShadowCaptureProjection
import com.solravex.imemodule.capture.ShadowCaptureProjectionManager
import com.solravex.stub.server.AppServer
import java.io.File
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import unnamed.SettingsManager

/**
 * The start command (README): starts the keyboard in Robolectric, performs the taps given in
 * `-Dime.taps` (comma separated, see ImeHost.tap) with the app server's init data for
 * `-Dime.account` (see ImeHost.initData), prints the editor's text, the candidates and the
 * open panel, and writes the input view to `-Dime.png`. Skipped in a plain `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowCaptureProjectionManager::class, ShadowCaptureProjection::class, ShadowCaptureImage::class])
class ImeLauncher {
    @Test
    fun run() {
        val taps = System.getProperty("ime.taps")
        assumeTrue("no -Dime.taps given", taps != null)
        // -Dime.qualifiers: the device's screen, e.g. w411dp-h891dp-xxhdpi for a phone.
        System.getProperty("ime.qualifiers")?.let { RuntimeEnvironment.setQualifiers(it) }
        // -Dime.gallery=N puts N pictures in the device's gallery.
        val host = ImeHost(galleryImages = System.getProperty("ime.gallery", "0").toInt())
        // -Dime.mode: the layout the user left the keyboard in (input_method_pinyin_mode), e.g. 12305 for handwriting.
        System.getProperty("ime.mode")?.let { SettingsManager.getInstance().layoutPrefs.pinyinMode.setValue(it.toInt()) }
        System.getProperty("ime.account")?.let { host.initData(it) }
        host.start()
        println("keyboard: ${host.openPanel()}  keys: ${host.keyNames().joinToString(" ")}")
        for (tap in taps!!.split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
            host.tap(tap)
            val popup = if (host.lastPopup.isEmpty()) "" else " popup=[${host.lastPopup}] ${host.lastPopupRise} px over its key"
            println("tap $tap -> text=\"${host.editorText()}\" panel=${host.openPanel()}$popup pinyin=${host.pinyin()} " +
                "prefixes=${host.prefixes().joinToString(" ")} candidates(${host.candidates().size})=${host.candidates().take(8).joinToString(" ")}")
        }
        println("text: ${host.editorText()}")
        println("candidates: ${host.candidates().joinToString(" ")}")
        println("host event: ${host.lastHostEvent()}")
        println("panel: ${host.openPanel()}  height: ${host.panelHeight()}")
        if (host.openPanel() == "SETTINGS") println("grid: ${host.gridNames().joinToString(" ")}")
        println("shown: ${host.shownTexts().joinToString(" | ")}")
        println("editor actions: ${host.editorActions}")
        println("toast: ${ShadowToast.getTextOfLatestToast()}")
        val png = File(System.getProperty("ime.png", "target/ime.png"))
        host.writePng(png)
        println("png: ${png.absolutePath}")
    }
}
