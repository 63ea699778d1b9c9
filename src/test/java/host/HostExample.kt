package host

import android.app.Activity
import android.content.ContentValues
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import com.alibaba.fastjson.JSON
import com.taobao.weex.WXSDKInstance
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.common.UniModule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.solravex.stub.server.AppServer
import uts.sdk.modules.luckFile.FileUtil
import java.awt.Color
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * The uni-app host's part for the native modules: it creates each module with an Activity's context, calls
 * its JS methods by name with JSON (on the UI thread or on the JS thread, as the method's annotation says)
 * and prints what a method returns and what its callback receives. The UTS plugin's FileUtil is called as
 * UTS code calls it. Run: mvn -Dtest=HostExample test
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
  private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  private val jsThread = Handler(HandlerThread("JSThread").apply { start() }.looper)

  private fun <T : UniModule> create(module: T): T =
    module.apply { mUniSDKInstance = WXSDKInstance(activity); mWXSDKInstance = mUniSDKInstance }

  private fun call(module: UniModule, name: String, json: String) {
    val method = module.javaClass.methods.single {
      it.name == name && (it.isAnnotationPresent(UniJSMethod::class.java) || it.isAnnotationPresent(JSMethod::class.java))
    }
    val uiThread = method.getAnnotation(UniJSMethod::class.java)?.uiThread ?: method.getAnnotation(JSMethod::class.java).uiThread
    val label = "${module.javaClass.`package`.name}.$name($json)"
    val received = AtomicInteger()
    val callback = object : UniJSCallback, JSCallback {
      override fun invoke(data: Any?) { println("$label -> callback: $data"); received.incrementAndGet() }
      override fun invokeAndKeepAlive(data: Any?) = invoke(data)
    }
    val args = method.parameterTypes.map { if (it.isInstance(callback)) callback else JSON.parseObject(json) }.toTypedArray()
    val returned = AtomicBoolean()
    val run = Runnable {
      val result = method.invoke(module, *args)
      if (method.returnType != Void.TYPE) println("$label -> returns: $result")
      returned.set(true)
    }
    if (uiThread) run.run() else jsThread.post(run)
    val wantsCallback = args.any { it === callback }
    val deadline = System.currentTimeMillis() + 60_000
    while (!(returned.get() && (!wantsCallback || received.get() > 0)) && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
      Thread.sleep(10)
    }
  }

  /** A picture the device's screenshot tool saved into the media store; returns its content Uri. */
  private fun deviceScreenshot(source: File): String {
    val values = ContentValues().apply {
      put(MediaStore.MediaColumns.DISPLAY_NAME, "Screenshot_${System.currentTimeMillis()}.png")
      put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Screenshots")
    }
    val uri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
    activity.contentResolver.openOutputStream(uri)!!.use { it.write(source.readBytes()) }
    return uri.toString()
  }

  @Test
  fun run() {
    MediaStoreProvider.install()
    Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "5f2b0c1a9e3d4b67")
    val text = HostImages.printed("你好世界", File(activity.cacheDir, "hello.png"))
    val black = HostImages.solid(Color.BLACK, 320, 200, File(activity.cacheDir, "black.png"))

    val ocr = create(com.example.luckocr.Main())
    call(ocr, "init", "{}")
    call(ocr, "ocr", """{"path":"${text.path}","mode":3}""")
    call(ocr, "ocr2", """{"path":"${text.path}"}""")
    call(ocr, "ocr222", """{"path":"${text.path}"}""")
    call(ocr, "isPureBlack", """{"path":"${black.path}"}""")
    call(ocr, "isPureBlack", """{"path":"${text.path}"}""")
    call(ocr, "hasGalleryPermission", "{}")
    val screenshot = deviceScreenshot(text)
    call(ocr, "getScreenshot", """{"min":60}""")
    call(ocr, "getScreenshotBak", """{"min":60}""")

    val ad = create(com.example.oceanenginesdk.Main())
    call(ad, "initSdk", """{"appid":"10001","channel":"huawei","isAutoStart":false}""")
    call(ad, "start", "{}")
    call(ad, "getChannel", "{}")
    call(ad, "getAndroidId", "{}")
    call(ad, "getClickId", "{}")
    call(ad, "onEventRegister", """{"registerType":"phone"}""")
    call(ad, "onEventPurchase", """{"productType":"vip","prodcutName":"VIP会员","prodcutId":"m1","paySuccess":true,"price":19.9}""")
    call(ad, "setUserUniqueID", """{"uid":"u42"}""")
    call(ad, "checkDevicePermission", "{}")
    AppServer.start()
    call(ad, "getAdInfo", "{}")

    val cache = activity.cacheDir.path
    println("FileUtil.getBuildSdkInt() -> ${FileUtil.getBuildSdkInt()}")
    println("FileUtil.getTargetSdkVersion() -> ${FileUtil.getTargetSdkVersion()}")
    println("FileUtil.saveMediaFile(hello.png) -> ${FileUtil.saveMediaFile(activity, text.path, "image")}")
    println("FileUtil.saveMediaFile(missing.png) -> ${FileUtil.saveMediaFile(activity, "$cache/missing.png", "image")}")
    println("FileUtil.copyVideoToSandbox(black.png) -> ${FileUtil.copyVideoToSandbox(activity, black.path, cache)}")
    println("FileUtil.copyPickerToSandbox($screenshot) -> ${FileUtil.copyPickerToSandbox(activity, screenshot, cache)}")
    println("FileUtil.getRealPathFromContentUri($screenshot) -> ${FileUtil.getRealPathFromContentUri(screenshot)}")
  }
}
