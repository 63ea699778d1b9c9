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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): starts the keyboard in Robolectric, performs the taps given in
 * `-Dime.taps` (comma separated, see ImeHost.tap), prints the editor's text, the candidates and the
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
        // -Dime.server=member (or spent: an account without free uses) points the init data at the server stand-in.
        val server = System.getProperty("ime.server")
        // -Dime.gallery=N puts N pictures in the device's gallery.
        val host = ImeHost(
            initData = server?.let { if (it == "spent") AppServer.initData(AppServer.newAccount(false, 0)) else AppServer.initData() },
            galleryImages = System.getProperty("ime.gallery", "0").toInt(),
        ).start()
        println("keyboard: ${host.openPanel()}  keys: ${host.keyNames().joinToString(" ")}")
        for (tap in taps!!.split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
            host.tap(tap)
            println("tap $tap -> text=\"${host.editorText()}\" panel=${host.openPanel()}")
            if (server != null) println("  shows: ${host.texts().joinToString(" | ").take(400)}")
        }
        println("text: ${host.editorText()}")
        println("candidates: ${host.candidates().joinToString(" ")}")
        println("panel: ${host.openPanel()}")
        println("editor actions: ${host.editorActions}")
        val png = File(System.getProperty("ime.png", "target/ime.png"))
        host.writePng(png)
        println("png: ${png.absolutePath}")
    }
}
