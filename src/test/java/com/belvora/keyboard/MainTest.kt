package com.belvora.keyboard

import android.app.Activity
import android.content.ClipData
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.lzf.easyfloat.EasyFloat
import com.solravex.imemodule.application.ImeSdkApplication
import com.solravex.stub.server.AppServer
import com.taobao.weex.WXSDKInstance
import com.taobao.weex.bridge.JSCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<JSONObject>()
    private val callback = object : JSCallback {
        override fun invoke(data: Any?) { events.add(data as JSONObject) }
        override fun invokeAndKeepAlive(data: Any?) = invoke(data)
    }
    private val main = Main().apply { mUniSDKInstance = WXSDKInstance(activity); mWXSDKInstance = mUniSDKInstance }

    init {
        // The host app's launcher, which a hand-off to the host brings back to the front.
        val launcher = ComponentName(activity, Activity::class.java)
        shadowOf(activity.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(activity.packageManager).addIntentFilterForActivity(launcher,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    @After
    fun closeFloats() {
        FloatKeyboard.getInstance(null, null).close()
        EasyFloat.dismiss(FloatKeyboard.TAG3)
        idle(50)
    }

    private fun idle(ms: Long = 10) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        Thread.sleep(ms)
    }

    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < deadline) idle()
    }

    private fun start(token: String): View {
        ShadowSettings.setCanDrawOverlays(true)
        main.init(JSON.parseObject(AppServer.initData(token)), callback)
        main.showBig()
        idle(100)
        return EasyFloat.getFloatView(FloatKeyboard.TAG2)!!
    }

    private fun memberToken() = AppServer.newAccount(true, 0)

    private fun pasteQuestion(panel: View, question: String): RecyclerView {
        activity.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("", question))
        panel.findViewById<View>(R.id.pasteB)!!.performClick()
        val results = panel.findViewById<RecyclerView>(R.id.listView)!!
        idleUntil { !FloatKeyboard.Loading && (results.adapter?.itemCount ?: 0) > 0 && events.any { it["type"] == "ai" } }
        idle(100)
        return results
    }

    @Test
    fun initReportsSuccessAndHandsTheInitDataToTheIme() {
        val sent = AppServer.initData("")
        main.init(JSON.parseObject(sent), callback)

        assertEquals(JSON.parseObject("""{"code":0,"type":"init","msg":"success"}"""), events.last())
        assertEquals(JSON.parseObject(sent), ImeSdkApplication.getInitData())
    }

    @Test
    fun showPutsTheFloatBarOnScreen() {
        ShadowSettings.setCanDrawOverlays(true)
        main.init(JSON.parseObject(AppServer.initData("")), callback)
        main.show(JSONObject(), callback)
        idle(100)

        val bar = EasyFloat.getFloatView(FloatKeyboard.TAG)
        assertNotNull(bar)
        assertTrue(bar!!.isAttachedToWindow)
        assertEquals(View.VISIBLE, bar.findViewById<View>(R.id.change_bar)!!.visibility)
    }

    @Test
    fun aPastedQuestionGetsTheStreamedAnswerAndThePhraseResults() {
        val panel = start(memberToken())
        val answer = panel.findViewById<TextView>(R.id.aiT)!!
        val shown = mutableSetOf<String>()
        answer.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) { shown.add(s.toString()) }
        })

        val results = pasteQuestion(panel, "你今天怎么不回我消息？")

        assertTrue(answer.text.toString(), answer.text.contains("我今天不回你消息"))
        assertTrue("answer shown in ${shown.size} steps", shown.size > 3)
        assertEquals(9, results.adapter!!.itemCount)
        assertEquals(JSON.parseObject("""{"code":0,"type":"ai","msg":"done"}"""), events.last { it["type"] == "ai" })
    }

    @Test
    fun aCopiedResultIsOnTheClipboard() {
        val results = pasteQuestion(start(memberToken()), "周末一起去爬山吧")
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        results.layout(0, 0, 1080, results.measuredHeight)
        val row = results.getChildAt(2)!!
        val text = row.findViewById<TextView>(R.id.textCon)!!.text.toString()

        row.findViewById<View>(R.id.List_copy)!!.performClick()
        idle(100)

        val clipboard = activity.getSystemService(ClipboardManager::class.java)!!
        assertEquals(text, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("copy", events.last()["type"])
    }

    @Test
    fun getBackAppDataReturnsTheLoginHandOffOnce() {
        val panel = start("")
        panel.findViewById<View>(R.id.pasteB)!!.performClick()
        idle(100)

        val first = main.getBackAppData(JSONObject())
        assertEquals("login", first.getString("type"))
        assertTrue(first.getLongValue("timestamp") > 0)
        val second = main.getBackAppData(JSONObject())
        assertEquals("", second.getString("type"))
        assertEquals(0L, second.getLongValue("timestamp"))
    }

    @Test
    fun aSearchAnsweredMinus100AsksToLogInAgain() {
        val panel = start("stale-token")
        activity.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("", "在干嘛"))
        panel.findViewById<View>(R.id.pasteB)!!.performClick()
        idleUntil { panel.findViewById<View>(R.id.loginL)!!.visibility == View.VISIBLE }

        val stored = activity.getSharedPreferences("backAppTime", Context.MODE_PRIVATE)
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.loginL)!!.visibility)
        assertEquals("请重新登录", stored.getString("msg", null))
    }

    private fun showBar(): View {
        ShadowSettings.setCanDrawOverlays(true)
        main.init(JSON.parseObject(AppServer.initData("")), callback)
        main.show(JSONObject(), callback)
        idle(100)
        return EasyFloat.getFloatView(FloatKeyboard.TAG)!!
    }

    @Test
    fun switchingKeyboardsWithoutThisImeEnabledOpensTheKeyboardSettings() {
        showBar().findViewById<View>(R.id.change_input)!!.performClick()
        idle(300)

        // The hand-off then brings the host app back too.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.action }.toList()
        assertTrue(Settings.ACTION_INPUT_METHOD_SETTINGS in started)
        val stored = activity.getSharedPreferences("backAppTime", Context.MODE_PRIVATE)
        assertEquals("open_keyboard_setting", stored.getString("type", null))
    }

    @Test
    fun screenAnalysisHidesTheBarAndAsksForTheCapture() {
        val bar = showBar()
        bar.findViewById<View>(R.id.jietu_fenxi)!!.performClick()
        idle(300)

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ProjectionPermissionActivity::class.java.name, started.component!!.className)
        assertFalse(bar.isShown)
    }

    @Test
    fun checkPermissionAnswersFromTheOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(false)
        assertFalse(main.checkPermission())
        ShadowSettings.setCanDrawOverlays(true)
        assertTrue(main.checkPermission())
    }

    @Test
    fun theOverlayPermissionResultGoesToTheInitCallbackWhichStaysAlive() {
        var released = false
        val initCallback = object : JSCallback {
            override fun invoke(data: Any?) { released = true; callback.invoke(data) }
            override fun invokeAndKeepAlive(data: Any?) = callback.invoke(data)
        }
        main.init(JSON.parseObject(AppServer.initData("")), initCallback)
        main.requestPermission(callback)
        assertEquals("com.android.settings.SubSettings", shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)

        ShadowSettings.setCanDrawOverlays(true)
        main.onActivityResult(123, Activity.RESULT_OK, null)

        assertEquals(JSON.parseObject("""{"Permission":true}"""), events.last())
        assertFalse(released)
    }
}
