package host

import android.app.Activity
import android.content.ClipData
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.ClipboardManager
import android.graphics.Bitmap
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.belvora.keyboard.FloatKeyboard
import com.belvora.keyboard.R
import com.lzf.easyfloat.EasyFloat
import com.solravex.imemodule.application.ImeSdkApplication
import com.solravex.stub.server.AppServer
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSettings
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * The uni-app host's part for com.belvora.keyboard.Main: it creates the module with an Activity's context,
 * calls its JS methods by name with JSON (on the UI thread or the JS thread, as the annotation says), prints
 * what each returns and what the callbacks receive, and taps the floating assistant as a user would. The
 * app's server is the stand-in (AppServer); init gets its init data. The float bar's picture goes to
 * $java.io.tmpdir/float-bar.png. Run: mvn -Dtest=KeyboardHostExample test
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class KeyboardHostExample {
  private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

  init {
    // The host app's launcher, which a hand-off to the host brings back to the front.
    val launcher = ComponentName(activity, Activity::class.java)
    shadowOf(activity.packageManager).addActivityIfNotPresent(launcher)
    shadowOf(activity.packageManager).addIntentFilterForActivity(launcher,
      IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
  }
  private val jsThread = Handler(HandlerThread("JSThread").apply { start() }.looper)

  private fun idle(ms: Long = 10) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    Thread.sleep(ms)
  }

  private fun idleUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 30_000
    while (!done() && System.currentTimeMillis() < deadline) idle()
  }

  private fun call(module: UniModule, name: String, json: String? = null) {
    val method = module.javaClass.methods.single {
      it.name == name && (it.isAnnotationPresent(UniJSMethod::class.java) || it.isAnnotationPresent(JSMethod::class.java))
    }
    val uiThread = method.getAnnotation(UniJSMethod::class.java)?.uiThread ?: method.getAnnotation(JSMethod::class.java).uiThread
    val shown = json ?: ""
    val label = "Main.$name(${if (shown.length > 60) shown.take(60) + "…" else shown})"
    val received = AtomicInteger()
    val callback = object : UniJSCallback, JSCallback {
      override fun invoke(data: Any?) { println("$label -> callback: $data"); received.incrementAndGet() }
      override fun invokeAndKeepAlive(data: Any?) = invoke(data)
    }
    val args = method.parameterTypes.map {
      when {
        it.isInstance(callback) -> callback
        it == String::class.java -> json
        else -> JSON.parseObject(json ?: "{}")
      }
    }.toTypedArray()
    val returned = AtomicBoolean()
    val run = Runnable {
      val result = method.invoke(module, *args)
      if (method.returnType != Void.TYPE) println("$label -> returns: $result")
      returned.set(true)
    }
    if (uiThread) run.run() else jsThread.post(run)
    idleUntil { returned.get() }
    idle(100)
  }

  private fun startedActivity(label: String) {
    val intent = shadowOf(activity.application).nextStartedActivity ?: shadowOf(activity).nextStartedActivity
    println("$label -> started: ${intent?.action ?: ""} ${intent?.component?.className ?: ""} ${intent?.data ?: ""}".trim())
  }

  private fun tap(view: View, label: String) {
    println("tap $label")
    view.performClick()
    idle(100)
  }

  private fun savePng(view: View, file: File) {
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(android.graphics.Canvas(bitmap))
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("float bar ${view.width}x${view.height} px -> $file")
  }

  @Test
  fun run() {
    AppServer.start()
    try {
      talk()
    } finally {
      // This sandbox's server would otherwise keep the ports (443 among them) for the tests after it.
      AppServer.stop()
    }
  }

  private fun talk() {
    val clipboard = activity.getSystemService(ClipboardManager::class.java)!!
    val main = com.belvora.keyboard.Main().apply {
      mUniSDKInstance = WXSDKInstance(activity); mWXSDKInstance = mUniSDKInstance
    }

    // Not logged in yet: the host's init data has no token.
    val initData = AppServer.initData("")
    call(main, "init", initData)
    println("IME init data is the one sent: ${ImeSdkApplication.getInitData() == JSON.parseObject(initData)}")
    call(main, "init_member", AppServer.memberConfig())

    call(main, "checkPermission")
    call(main, "requestPermission")
    startedActivity("requestPermission")
    ShadowSettings.setCanDrawOverlays(true)
    println("host forwards onActivityResult(123)")
    main.onActivityResult(123, Activity.RESULT_OK, null)
    call(main, "checkPermission")

    call(main, "show")
    idle(100)
    val bar = EasyFloat.getFloatView(FloatKeyboard.TAG)!!
    savePng(bar.rootView, File(System.getProperty("java.io.tmpdir"), "float-bar.png"))

    tap(bar.findViewById<View>(R.id.change_float)!!, "change_float (big panel)")
    val panel = EasyFloat.getFloatView(FloatKeyboard.TAG2)!!
    fun visible(id: Int) = panel.findViewById<View>(id)!!.visibility == View.VISIBLE
    println("big panel: login row shown ${visible(R.id.loginL)}, style grid shown ${visible(R.id.gridL)}")
    tap(panel.findViewById<View>(R.id.pasteB)!!, "pasteB without a token (login hand-off)")
    call(main, "getBackAppData", "{}")
    call(main, "getBackAppData", "{}")

    // The app logs the user in and hands the token over.
    val token = AppServer.newAccount(true, 0)
    call(main, "login", token)
    call(main, "showBig")
    idle(100)
    val big = EasyFloat.getFloatView(FloatKeyboard.TAG2)!!
    val answer = big.findViewById<TextView>(R.id.aiT)!!
    val results = big.findViewById<RecyclerView>(R.id.listView)!!
    clipboard.setPrimaryClip(ClipData.newPlainText("", "你今天怎么不回我消息？"))
    println("clipboard: 你今天怎么不回我消息？")
    val seen = LinkedHashSet<String>()
    answer.addTextChangedListener(object : android.text.TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
      override fun afterTextChanged(s: android.text.Editable?) { seen.add(s.toString()) }
    })
    tap(big.findViewById<View>(R.id.pasteB)!!, "pasteB")
    idleUntil { !FloatKeyboard.Loading && (results.adapter?.itemCount ?: 0) > 0 && seen.size > 2 }
    idle(200)
    println("question: ${big.findViewById<TextView>(R.id.editText)!!.text}")
    println("answer shown in ${seen.size} steps: ${seen.take(4).joinToString(" | ")} | …")
    println("final answer: ${answer.text}")
    results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
    results.layout(0, 0, 1080, results.measuredHeight)
    val count = results.adapter!!.itemCount
    println("results ($count):")
    for (i in 0 until results.childCount) println("  ${results.getChildAt(i).findViewById<TextView>(R.id.textCon)!!.text}")
    tap(results.getChildAt(1)!!, "result 2")
    idle(100)
    println("clipboard now: ${clipboard.primaryClip?.getItemAt(0)?.text}")

    val barNow = EasyFloat.getFloatView(FloatKeyboard.TAG)!!
    tap(barNow.findViewById<View>(R.id.change_input)!!, "change_input (this keyboard not enabled)")
    idle(300)
    startedActivity("change_input")
    call(main, "getBackAppData", "{}")
    tap(barNow.findViewById<View>(R.id.jietu_fenxi)!!, "jietu_fenxi (screen analysis)")
    idle(300)
    startedActivity("jietu_fenxi")
    println("float bar shown: ${barNow.isShown}")

    for (name in listOf("isOpenKeyboard", "isKeyboardSelected", "isHyper", "hasScreenPrivacy")) call(main, name)
    call(main, "isOpen")
    call(main, "isNotifyEnabled")
    call(main, "openInputSetting"); startedActivity("openInputSetting")
    call(main, "openAppSetting"); startedActivity("openAppSetting")
    call(main, "openNoticeSetting"); startedActivity("openNoticeSetting")
    call(main, "close")
    println("after close: bar ${EasyFloat.getFloatView(FloatKeyboard.TAG)}, panel ${EasyFloat.getFloatView(FloatKeyboard.TAG2)}")
  }
}
