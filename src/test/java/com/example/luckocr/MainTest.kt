package com.example.luckocr

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.os.Looper
import android.provider.MediaStore
import com.alibaba.fastjson.JSONObject
import com.taobao.weex.WXSDKInstance
import host.HostImages
import host.MediaStoreProvider
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.Color
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainTest {
  private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  private val module = Main().apply { mUniSDKInstance = WXSDKInstance(activity); mWXSDKInstance = mUniSDKInstance }
  private val results = mutableListOf<JSONObject>()
  private val callback = object : UniJSCallback {
    override fun invoke(data: Any?) { results += data as JSONObject }
    override fun invokeAndKeepAlive(data: Any?) = invoke(data)
  }

  private fun json(vararg pairs: Pair<String, Any>) = JSONObject(mapOf(*pairs))
  private fun file(name: String) = File(activity.cacheDir, name)

  @Test
  fun initCopiesTheLanguageDataOnce() {
    assertEquals("init", module.init(JSONObject())["data"])
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    val copied = File(activity.getExternalFilesDir(""), "tessdata/chi_sim.traineddata")
    assertEquals(activity.assets.open("tessdata/chi_sim.traineddata").use { it.readBytes().size }.toLong(), copied.length())
    assertEquals("success", module.init(JSONObject())["data"])
  }

  @Test
  fun ocrReadsPrintedChinese() {
    val image = HostImages.printed("你好世界", file("text.png"))
    val reply = module.ocr(json("path" to image.path, "mode" to 3))
    assertEquals("success", reply["code"])
    assertEquals("你好世界", reply.getString("data").filterNot { it.isWhitespace() })
  }

  @Test
  fun ocrWithoutModeFails() {
    assertEquals("fail", module.ocr(json("path" to file("none.png").path))["code"])
  }

  @Test
  fun ocr2AnswersThroughTheCallback() {
    module.ocr2(json("path" to HostImages.printed("你好世界", file("text.png")).path), callback)
    assertEquals("你好世界", results.single().getString("data").filterNot { it.isWhitespace() })
  }

  @Test
  fun ocr222ReadsTheWordBoxes() {
    module.init(JSONObject())
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    val reply = module.ocr222(json("path" to HostImages.printed("你好世界", file("text.png")).path))
    assertEquals("你好世界", reply.getString("data").filterNot { it.isWhitespace() })
  }

  @Test
  fun isPureBlackTellsBlackFromWhite() {
    assertTrue(module.isPureBlack(json("path" to HostImages.solid(Color.BLACK, 200, 100, file("black.png")).path)))
    assertFalse(module.isPureBlack(json("path" to HostImages.solid(Color.WHITE, 200, 100, file("white.png")).path)))
  }

  private fun addImage(name: String, folder: String, secondsAgo: Long): String {
    val values = ContentValues().apply {
      put(MediaStore.MediaColumns.DISPLAY_NAME, name)
      put(MediaStore.MediaColumns.RELATIVE_PATH, folder)
      put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000 - secondsAgo)
    }
    val uri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
    return activity.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!
      .use { it.moveToFirst(); it.getString(0) }
  }

  @Test
  fun getScreenshotFindsTheNewestScreenshot() {
    MediaStoreProvider.install()
    addImage("Screenshot_1.png", "Pictures/Screenshots", 30)
    val newest = addImage("Screenshot_2.png", "Pictures/Screenshots", 5)
    addImage("IMG_3.jpg", "DCIM/Camera", 1)
    module.getScreenshot(json("min" to 60), callback)
    val deadline = System.currentTimeMillis() + 10_000
    while (results.isEmpty() && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(10)
    }
    assertEquals(json("code" to "success", "data" to newest), results.single())
  }

  @Test
  fun getScreenshotBakFindsNoneOutsideTheWindow() {
    MediaStoreProvider.install()
    addImage("Screenshot_1.png", "Pictures/Screenshots", 120)
    module.getScreenshotBak(json("min" to 60), callback)
    assertEquals(json("code" to "fail", "data" to "not found"), results.single())
  }

  @Test
  fun hasGalleryPermissionNeedsReadAndWrite() {
    shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    assertFalse(module.hasGalleryPermission(JSONObject()))
    shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    assertTrue(module.hasGalleryPermission(JSONObject()))
  }
}
