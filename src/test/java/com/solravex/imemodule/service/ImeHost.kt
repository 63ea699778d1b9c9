package com.solravex.imemodule.service

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.content.ContentValues
import android.graphics.Color
import android.provider.MediaStore
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputBinding
import android.view.inputmethod.InputMethod
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowLooper
import com.solravex.imemodule.R
import com.solravex.imemodule.entity.DefaultBtn
import com.solravex.imemodule.application.ImeHostInitCoordinator
import com.solravex.imemodule.application.ImeSdkApplication
import com.solravex.imemodule.libs.recyclerview.SwipeMenuLayout
import com.solravex.stub.server.AppServer
import com.solravex.imemodule.voice.VoicePermissionActivity
import org.robolectric.Shadows.shadowOf
import unnamed.AiExecutors
import unnamed.BangHuifuKeyboard
import unnamed.ClipboardHelper
import unnamed.ImeState
import com.solravex.imemodule.capture.CaptureDevice
import com.solravex.imemodule.capture.ProjectionPermissionActivity
import com.solravex.imemodule.capture.ScreenCaptureService
import unnamed.BaseImeController
import unnamed.CandidateListState
import unnamed.FunctionPanel
import unnamed.MenuEntranceAdapter
import unnamed.SkbMenuEntry
import unnamed.CandidateManager
import unnamed.ImeModes
import unnamed.SettingsManager
import unnamed.KeyItem
import unnamed.KeyboardLayout
import unnamed.KeyboardManager
import unnamed.PopupManagerProvider
import unnamed.PrefixSymbolView
import unnamed.RimeQueue

/**
 * The host's part of a start: an Activity with one EditText, ImeService built through
 * Robolectric and bound to it, its input view shown, and the user's taps given as touches.
 */
class ImeHost(private val imeAction: Int = EditorInfo.IME_ACTION_SEND, initData: String? = null, private val galleryImages: Int = 0) {
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val editText: EditText = object : EditText(activity) {
        // The system tells the bound input method of each selection change in its editor.
        override fun onSelectionChanged(selStart: Int, selEnd: Int) {
            super.onSelectionChanged(selStart, selEnd)
            if (::inputRoot.isInitialized) service.onUpdateSelection(-1, -1, selStart, selEnd, -1, -1)
        }
    }

    init {
        // The host app hands its init data (server URLs, token, salt) to the keyboard's prefs.
        initData?.let { activity.getSharedPreferences("data", 0).edit().putString("value", it).commit() }
    }

    /**
     * The device's gallery holds [count] pictures: each is added to MediaStore as a PNG drawn here,
     * its size and colour telling it apart.
     */
    private fun fillGallery(count: Int) {
        val resolver = service.baseContext.contentResolver
        for (i in 1..count) {
            val picture = Bitmap.createBitmap(64 * i, 48 * i, Bitmap.Config.ARGB_8888).apply {
                eraseColor(if (i % 2 == 1) Color.rgb(250, 240, 200) else Color.rgb(30, 40, 60))
            }
            val uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, "picture$i.png")
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            })!!
            resolver.openOutputStream(uri)!!.use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    /** The editor actions the EditText received, e.g. IME_ACTION_SEND from the enter key. */
    val editorActions = mutableListOf<Int>()

    private var controller = Robolectric.buildService(ImeService::class.java)
    var service: ImeService = controller.create().get()
        private set
    lateinit var inputRoot: View
        private set
    private lateinit var screen: LinearLayout

    fun start(): ImeHost {
        if (galleryImages > 0) fillGallery(galleryImages)
        editText.isSingleLine = true
        editText.imeOptions = imeAction
        editText.setOnEditorActionListener { _, actionId, _ ->
            editorActions += actionId
            true
        }
        screen = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(editText)
        }
        activity.setContentView(screen)
        editText.requestFocus()
        // Sizes measured for this screen, as a new process does (the shared layout may hold an earlier test's).
        KeyboardLayout.getInstance().updateLayout()
        return bindService()
    }

    /** The service is destroyed and a new one started on the same editor, as after a restart of the keyboard. */
    fun restart() {
        screen.removeView(inputRoot)
        controller.destroy()
        controller = Robolectric.buildService(ImeService::class.java)
        service = controller.create().get()
        bindService()
    }

    private fun bindService(): ImeHost {
        val info = EditorInfo().apply { packageName = activity.packageName }
        val connection = editText.onCreateInputConnection(info)
        val method = service.onCreateInputMethodInterface() as InputMethod
        method.bindInput(InputBinding(connection, null, 0, 0))
        method.startInput(connection, info)

        // The input view is shown under the editor in the Activity's window, as the IME window
        // would show it: attached, so that its posted work runs.
        inputRoot = service.onCreateInputView()
        screen.addView(inputRoot, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        service.onStartInputView(info, false)
        service.onWindowShown()
        // The service starts the editor's input 80 ms after the view is attached, and loads the
        // engine in the background; a user's first tap comes once the keyboard is ready.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        settle { service.isImeEngineReadyForInput() }
        layout()
        return this
    }

    init {
        // The host app's launcher, which a hand-off to the host (login, buy) brings to the front.
        val launcher = ComponentName(activity, Activity::class.java)
        shadowOf(activity.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(activity.packageManager).addIntentFilterForActivity(launcher,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // The device's speech recognition service.
        val recognizer = ComponentName("com.android.speech", "com.android.speech.RecognitionService")
        shadowOf(activity.packageManager).addServiceIfNotPresent(recognizer)
        shadowOf(activity.packageManager).addIntentFilterForService(recognizer, IntentFilter(RecognitionService.SERVICE_INTERFACE))
    }

    /**
     * The host app's init data and member plans (init, init_member), from the app server's
     * stand-in: `free:N` an account with N free AI uses, `vip` a member, `none` not logged in.
     */
    fun initData(account: String): ImeHost {
        val token = when {
            account == "none" -> ""
            account == "vip" -> AppServer.newAccount(true, 0)
            account.startsWith("free:") -> AppServer.newAccount(false, account.substringAfter(':').toInt())
            else -> error("unknown account $account")
        }
        ImeHostInitCoordinator.submit(activity, AppServer.initData(token), ImeSdkApplication.prepareForImeService(activity))
        activity.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("member_config", AppServer.memberConfig()).commit()
        return this
    }

    /**
     * One tap: a key by its label (letters in any case; a digit or letter also names the key that sends it), `del`, `enter`,
     * `space`, `shift`, `中/英`, `code:N`, a candidate by its text or `cand:N`, a toolbar item `menu:N`
     * (its position in the toolbar row), a prefix of the T9 column `pre:ni`, the bar's arrow `arrow`,
     * `scroll` along the candidates, a layout `layout:<schema>`, or a setting `pref:key=true`.
     * the toolbar's left icon `settings`; a function-grid tile `grid:<name>`, a tile dragged onto
     * another `drag:<name>:<name>`, its +/− badge `badge:<name>`; the height overlay's `height:up`, `height:down`, `height:reset`;
     * an item of the open panel by its text `item:X` (`hold:del:MS` on a panel holds its delete button);
     * a stroke `draw:x1:y1:x2:y2` drawn straight across the key view (in percent of its size).
     * Also: `item:TEXT`, a panel's button by its text; `open:STATE`, a panel by its ImeState (as
     * its toolbar entry opens it); `clip:TEXT`, text copied in another app; `wait:MS`, time for the
     * server's answer to stream in; `swipemenu:TEXT:M`, button M of the swipe menu of the open panel's
     * row that shows TEXT (scrolled to); `restart`, the keyboard started anew. Voice: `mic:allow` / `mic:deny`, the host's answer to a microphone
     * request; `hear:<text>`, the system recogniser's result.
     * Touches that are more than a tap: `long:KEY` (a long press; `long:KEY:N` then slides N cells
     * along its popup before lifting), `hold:KEY:MS` (held MS ms), `swipe:KEY:left|right|up|down`,
     * and `side:N` (item N of the keyboard's side symbol column). `apply:N` hands key code N to the
     * input view as a toolbar entry does (e.g. -7, the text-edit keyboard). An item of the open panel by
     * its text `ui:TEXT`, the user's selection in the editor `select:START-END`, the screen-capture
     * consent `consent:yes|no`; a request that the tap started is waited for (up to 10 s).
     */
    fun tap(name: String) {
        lastPopup = ""
        val parts = name.split(':')
        val bar = service.mInputView.mSkbCandidatesBarView
        when {
            name.startsWith("cand:") -> clickRow(bar.mRVCandidates, name.substringAfter(':').toInt())
            name.startsWith("menu:") -> clickRow(bar.mRVContainerMenu, name.substringAfter(':').toInt())
            name.startsWith("side:") -> clickRow(sideColumn(), parts[1].toInt())
            name.startsWith("apply:") -> service.mInputView.applyKey(KeyItem(parts[1].toInt()))
            name.startsWith("long:") -> press(parts[1]) { view, key, at ->
                idleFor(LONG_PRESS_MS)
                val cells = parts.getOrNull(2)?.toInt() ?: 0
                if (cells != 0) at.move(view, cells * (key.spanY - key.spanX).toFloat(), 0f)
            }
            name.startsWith("draw:") -> draw(name.removePrefix("draw:").split(':').map { it.toFloat() / 100f })
            name.startsWith("ui:") -> clickText(name.substringAfter(':'))
            name.startsWith("select:") -> select(name.substringAfter(':'))
            name.startsWith("consent:") -> consent(name.substringAfter(':') == "yes")
            name.startsWith("item:") -> touchView(findText(service.mInputView, name.substringAfter(':'))
                ?: scrollToText(name.substringAfter(':'))?.let { findText(it, name.substringAfter(':')) }
                ?: error("no item \"${name.substringAfter(':')}\" on ${openPanel()}"))
            name.startsWith("open:") -> {
                KeyboardManager.getInstance().switchKeyboard(ImeState.valueOf(name.substringAfter(':')))
                (KeyboardManager.getInstance().currentKeyboard as? BangHuifuKeyboard)?.activate()
            }
            name.startsWith("clip:") -> (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("", name.substringAfter(':')))
            name.startsWith("wait:") -> waitFor(name.substringAfter(':').toLong())
            name.startsWith("swipemenu:") -> swipeMenu(parts[1], parts[2].toInt())
            name == "restart" -> restart()
            name.startsWith("mic:") -> answerMicrophone(name == "mic:allow")
            name.startsWith("hear:") -> hear(name.removePrefix("hear:"))
            name.startsWith("hold:") && KeyboardManager.getInstance().currentKeyboard !is BaseImeController -> holdPanelDelete(parts[2].toLong())
            name.startsWith("hold:") -> press(parts[1]) { _, _, _ -> idleFor(parts[2].toLong()) }
            name.startsWith("swipe:") -> press(parts[1]) { view, key, at ->
                // A horizontal step of a key's width; a vertical one of three key heights, with the
                // long press (whose popup the swipe picks from) between two steps.
                val step = when (parts[2]) {
                    "left" -> -(key.spanY - key.spanX) to 0
                    "right" -> (key.spanY - key.spanX) to 0
                    "up" -> 0 to -3 * (key.gridColumn - key.gridRow)
                    else -> 0 to 3 * (key.gridColumn - key.gridRow)
                }
                at.move(view, step.first / 4f, step.second / 4f)
                at.move(view, step.first.toFloat(), step.second.toFloat())
                if (step.second != 0) idleFor(LONG_PRESS_MS)
                at.move(view, step.first.toFloat(), step.second.toFloat())
            }
            name == "settings" -> service.mInputView.mSkbCandidatesBarView.mIvMenuSetting.performClick()
            name.startsWith("grid:") -> clickRow(grid(), gridIndex(name.substringAfter(':')))
            name.startsWith("badge:") -> touchBadge(name.substringAfter(':'))
            name.startsWith("drag:") -> dragTile(name.substringAfter(':').substringBefore(':'), name.substringAfterLast(':'))
            name.startsWith("height:") -> touchHeight(name.substringAfter(':'))
            name.startsWith("pre:") -> clickPrefix(name.substringAfter(':'))
            name == "arrow" -> bar.mRightArrowBtn.performClick()
            // A swipe along the candidate row to its end.
            name == "scroll" -> bar.mRVCandidates.scrollBy(bar.mRVCandidates.computeHorizontalScrollRange(), 0)
            name.startsWith("layout:") -> switchLayout(name.substringAfter(':'))
            name.startsWith("pref:") -> changePreference(name.substringAfter(':'))
            !touchKey(name) -> {
                // Not a key: a candidate, by its text.
                val index = candidates().indexOf(name)
                if (index < 0) error("no key or candidate \"$name\" on ${openPanel()}; keys: ${keyNames().joinToString(" ")}; candidates: ${candidates().joinToString(" ")}")
                clickRow(bar.mRVCandidates, index)
            }
        }
        settle()
        val deadline = System.currentTimeMillis() + 10_000
        while ((service.mInputView.activeRequest != null || texts().any { it.endsWith("生成中…") }) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        layout()
    }

    /**
     * The layout picker's choice by its schema (t9_pinyin, pinyin, stroke, double_pinyin_<mode>,
     * double_pinyin_ls17), as the picker makes it: the schema, the layout's mode bits with 0x11 as
     * the mode and the default mode, and the keyboards built again.
     */
    private fun switchLayout(schema: String) {
        val layout = when {
            schema == "t9_pinyin" -> 0x2000
            schema == "stroke" -> 0x7000
            schema == "double_pinyin_ls17" -> 0x6000
            schema == "pinyin" || schema.startsWith("double_pinyin_") -> 0x1000
            else -> error("no layout for schema $schema")
        }
        val prefs = SettingsManager.instance!!.layoutPrefs
        prefs.rimeInputMode.setValue(schema)
        // The chosen layout is the one that 中/英 comes back to.
        prefs.defaultInputMode.setValue(layout or 0x11)
        ImeModes.setMode(layout or 0x11, syncEngine = true)
        KeyboardManager.getInstance().clearCache()
        KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
    }

    /**
     * A setting changed in the settings app's process (`key=value`, a boolean): its broadcast
     * reaches the keyboard's process as the app sends it.
     */
    private fun changePreference(assignment: String) {
        val key = assignment.substringBefore('=')
        activity.sendBroadcast(
            Intent("com.solravex.imemodule.action.PREFERENCE_CHANGED")
                .setPackage(activity.packageName)
                .putExtra("preference_key", key)
                .putExtra("preference_source_pid", -1)
                .putExtra("preference_type", "boolean")
                .putExtra("preference_value", assignment.substringAfter('=').toBooleanStrict()),
        )
    }

    /** A pinyin prefix of the keyboard's side column, by its text. */
    private fun clickPrefix(prefix: String) {
        val keyboard = KeyboardManager.getInstance().currentKeyboard as? PrefixSymbolView
            ?: error("the open panel ${openPanel()} has no prefix column")
        val index = CandidateManager.getPrefixes().indexOf(prefix)
        if (index < 0) error("no prefix \"$prefix\"; prefixes: ${CandidateManager.getPrefixes().joinToString(" ")}")
        clickRow(keyboard.prefixList, index)
    }

    /** A finger drawn from (x1, y1) to (x2, y2) in ten moves; then the recogniser's answer is awaited. */
    private fun draw(at: List<Float>) {
        val view = (KeyboardManager.getInstance().currentKeyboard as? BaseImeController)?.keyboardView
            ?: error("the open panel ${openPanel()} has no key view")
        val before = candidates()
        val down = SystemClock.uptimeMillis()
        for (step in 0..10) {
            val x = view.width * (at[0] + (at[2] - at[0]) * step / 10)
            val y = view.height * (at[1] + (at[3] - at[1]) * step / 10)
            val action = when (step) { 0 -> MotionEvent.ACTION_DOWN; 10 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10L, action, x, y, 0))
        }
        // The recogniser answers from its own thread; its result is posted to the main thread. The
        // bar shows candidates once the engine's preparation is over.
        val until = System.currentTimeMillis() + 20_000
        while ((candidates() == before || service.mInputView.mSkbCandidatesBarView.preparing) && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    /** Drags the open panel's row that shows `text` to the left until its swipe menu is open, then taps menu button `button`. */
    private fun swipeMenu(text: String, button: Int) {
        val layout = scrollToText(text) as? SwipeMenuLayout ?: error("no row shows \"$text\"; shown texts: ${shownTexts()}")
        val list = layout.parent as RecyclerView
        val y = layout.top + layout.height / 2f
        val startX = layout.width * 0.9f
        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, startX, y, 0))
        for (step in 1..10) {
            val x = startX - layout.menuWidth * step / 10f
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10L, MotionEvent.ACTION_MOVE, x, y, 0))
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, startX - layout.menuWidth, y, 0))
        idleFor(300)
        layout.menuView.getChildAt(button).performClick()
    }

    /** The row of a shown list that shows text, scrolled into view as a user scrolls to it. */
    private fun scrollToText(text: String): View? {
        for (list in shownViews(inputRoot).filterIsInstance<RecyclerView>()) {
            for (position in 0 until (list.adapter?.itemCount ?: 0)) {
                list.scrollToPosition(position)
                layout()
                val row = (0 until list.childCount).map { list.getChildAt(it) }
                    .firstOrNull { child -> shownViews(child).any { it is TextView && it.text.toString() == text } }
                if (row != null) return row
            }
        }
        return null
    }

    private fun shownViews(view: View): List<View> =
        if (!view.isShown) emptyList()
        else listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { shownViews(group.getChildAt(it)) } } ?: emptyList())

    /** The texts that the input view shows, top to bottom. */
    fun shownTexts(): List<String> =
        shownViews(inputRoot).mapNotNull { (it as? TextView)?.text?.toString()?.takeIf(String::isNotBlank) }


    /** The system's permission dialog, answered: the keyboard's permission activity gets the result. */
    private fun answerMicrophone(allow: Boolean) {
        val app = RuntimeEnvironment.getApplication()
        val intent = shadowOf(app).nextStartedActivity ?: error("no microphone request is open")
        val request = Robolectric.buildActivity(VoicePermissionActivity::class.java, intent).create().get()
        val asked = shadowOf(request).lastRequestedPermission ?: error("the microphone was not asked for")
        if (allow) shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        request.onRequestPermissionsResult(
            asked.requestCode,
            asked.requestedPermissions,
            intArrayOf(if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED),
        )
    }

    /** The device's speech recogniser hears text and returns it as its result. */
    private fun hear(text: String) {
        val recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer() ?: error("no speech recogniser was started")
        shadowOf(recognizer).triggerOnReadyForSpeech(Bundle())
        shadowOf(recognizer).triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text))
        })
    }

    /** Lets real time pass for the server's threads while the keyboard's clock follows it. */
    fun waitFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        }
    }

    /** Lets real time pass until [done] holds (a request's answer); fails after 10 s. */
    fun waitUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; text=\"${editorText()}\" shown=${shownTexts()}" }
            waitFor(100)
        }
    }

    /** The shown button whose text (or description) is text, or else holds it. */
    fun findText(root: View, text: String): View? {
        val shown = mutableListOf<View>()
        fun walk(v: View) {
            if (!v.isShown) return
            shown += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        fun label(v: View) = ((v as? TextView)?.text ?: (v as? DefaultBtn)?.label?.text ?: v.contentDescription)?.toString()
        var found = shown.lastOrNull { label(it) == text } ?: shown.lastOrNull { label(it)?.contains(text) == true }
        // A button's label is a child of the button.
        while (found != null && !found.isClickable && found.parent is View && found.parent !is AdapterView<*>) found = found.parent as View
        return found
    }

    private fun touchView(view: View) {
        // A row of a list: the list takes the tap.
        (view.parent as? AdapterView<*>)?.let { list ->
            val position = list.getPositionForView(view)
            list.performItemClick(view, position, list.getItemIdAtPosition(position))
            return
        }
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS)
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    /** Holds the delete button of the open panel down for [ms] ms. */
    private fun holdPanelDelete(ms: Long) {
        val view = KeyboardManager.getInstance().currentKeyboard?.findViewById<View>(R.id.iv_symbols_emoji_type_delete)
            ?: error("the open panel ${openPanel()} has no delete button")
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + ms, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    /** Taps the view of the input view that shows [text] (the first whose text starts with it). */
    private fun clickText(text: String) {
        val views = mutableListOf<View>()
        fun walk(v: View) {
            if (v.isShown && v is TextView && v.text.toString().startsWith(text)) tappable(v)?.let { views += it }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(service.mInputView)
        (views.firstOrNull() ?: error("no \"$text\" on ${openPanel()}: ${texts().joinToString(" | ")}")).performClick()
    }

    /** The view that a touch on [view] reaches: it, or the nearest parent that takes taps. */
    private fun tappable(view: View): View? {
        var v: View? = view
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        return v
    }

    /** The texts shown in the open panel. */
    fun texts(): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v.isShown && v is TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        (KeyboardManager.getInstance().currentKeyboard as? View)?.let(::walk)
        return out
    }

    /**
     * The system's screen-capture consent that the keyboard asked for: the keyboard's window went
     * down for it; the user grants it (the screen, as the host shows it, is captured) or refuses.
     */
    private fun consent(granted: Boolean) {
        val app = RuntimeEnvironment.getApplication()
        val request = shadowOf(app).nextStartedActivity ?: error("no screen capture was asked for")
        service.onWindowHidden()
        CaptureDevice.frame = screenshot()
        val permission = Robolectric.buildActivity(ProjectionPermissionActivity::class.java, request).setup().get()
        val consent = shadowOf(permission).nextStartedActivityForResult ?: error("no consent screen")
        shadowOf(permission).receiveResult(consent.intent, if (granted) Activity.RESULT_OK else Activity.RESULT_CANCELED, Intent())
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        shadowOf(app).nextStartedService?.let { started ->
            Robolectric.buildService(ScreenCaptureService::class.java, started).create().startCommand(0, 1)
        }
        // The keyboard is asked to show again within a second or two.
        ShadowLooper.idleMainLooper(2_000, TimeUnit.MILLISECONDS)
    }

    /** What the device's screen shows: the host's window. */
    private fun screenshot(): Bitmap {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        return bitmap
    }

    /** The user selects START-END in the editor; the system tells the keyboard. */
    private fun select(range: String) {
        val oldStart = editText.selectionStart
        val oldEnd = editText.selectionEnd
        val start = range.substringBefore('-').toInt()
        val end = range.substringAfter('-').toInt()
        editText.setSelection(start, end)
        service.onUpdateSelection(oldStart, oldEnd, start, end, -1, -1)
    }

    /** Where a finger is during a press. */
    private class Finger(val downTime: Long, var x: Float, var y: Float) {
        fun move(view: View, dx: Float, dy: Float) {
            x += dx
            y += dy
            view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0))
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        }
    }

    /** Puts a finger on the key, runs [during] and lifts the finger where it then is. */
    private fun press(name: String, during: (View, KeyItem, Finger) -> Unit) {
        val keyboard = KeyboardManager.getInstance().currentKeyboard as? BaseImeController
            ?: error("the open panel ${openPanel()} has no keys")
        val view = keyboard.keyboardView ?: error("the keyboard has no key view")
        val key = findKey(view.softKeyboard.keyRows.flatten(), name)
            ?: error("no key \"$name\" on ${openPanel()}; keys: ${keyNames().joinToString(" ")}")
        val finger = Finger(SystemClock.uptimeMillis(), (key.spanX + key.spanY) / 2f, (key.gridRow + key.gridColumn) / 2f)
        view.dispatchTouchEvent(MotionEvent.obtain(finger.downTime, finger.downTime, MotionEvent.ACTION_DOWN, finger.x, finger.y, 0))
        during(view, key, finger)
        lastPopup = popupText()
        lastPopupRise = PopupManagerProvider.get().rootLayout.getChildAt(0)?.let { popup ->
            layout()
            val at = IntArray(2).also { view.getLocationInWindow(it) }[1] + key.gridRow
            at - IntArray(2).also { popup.getLocationInWindow(it) }[1] - popup.height
        }
        view.dispatchTouchEvent(MotionEvent.obtain(finger.downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, finger.x, finger.y, 0))
    }

    private fun idleFor(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /** The side symbol column of the open keyboard. */
    private fun sideColumn(): RecyclerView {
        val keyboard = KeyboardManager.getInstance().currentKeyboard as? ViewGroup ?: error("no keyboard open")
        return (0 until keyboard.childCount).map { keyboard.getChildAt(it) }.filterIsInstance<RecyclerView>().firstOrNull()
            ?: error("the open panel ${openPanel()} shows no side column")
    }

    /** What the popup showed just before the finger of the last press lifted. */
    var lastPopup = ""
        private set

    /** How far above its key the popup of the last press stood (its bottom to the key's top, in px). */
    var lastPopupRise: Int? = null
        private set

    /** The popup that a long press opened (PopupManager), if one is open. */
    fun popupText(): String {
        val layer = PopupManagerProvider.get().rootLayout
        fun texts(v: View): List<String> = when (v) {
            is TextView -> listOf(v.text.toString())
            is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        return texts(layer).filter { it.isNotEmpty() }.joinToString(" ")
    }

    private fun touchKey(name: String): Boolean {
        val keyboard = KeyboardManager.getInstance().currentKeyboard as? BaseImeController
            ?: error("the open panel ${openPanel()} has no keys")
        val view = keyboard.keyboardView ?: error("the keyboard has no key view")
        val key = findKey(view.softKeyboard.keyRows.flatten(), name) ?: return false
        val x = (key.spanX + key.spanY) / 2f
        val y = (key.gridRow + key.gridColumn) / 2f
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        // The finger lifts 40 ms later: only what is due by then runs (no long press).
        ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS)
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, x, y, 0))
        return true
    }

    private fun grid(): RecyclerView = (KeyboardManager.getInstance().currentKeyboard as? FunctionPanel)?.buildAdapter
        ?: error("the open panel ${openPanel()} is no function grid")

    /** The tiles of the open function grid, by name. */
    fun gridNames(): List<String> = (grid().adapter as MenuEntranceAdapter).data.map { (it as SkbMenuEntry).funName }

    private fun gridIndex(name: String): Int = gridNames().indexOf(name).takeIf { it >= 0 }
        ?: error("no tile \"$name\" in the grid; tiles: ${gridNames().joinToString(" ")}")

    /** A finger on the tile's +/− badge (the grid in edit mode). */
    private fun touchBadge(name: String) {
        val list = grid()
        clickRow(list, gridIndex(name)) // scrolls the tile into view; in edit mode a click does nothing
        val badge = list.findViewHolderForAdapterPosition(gridIndex(name))!!.itemView.findViewById<View>(R.id.entrance_option)!!
        val down = SystemClock.uptimeMillis()
        badge.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        badge.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    /** A finger on the tile's icon (the grid in edit mode starts its drag), moved onto the other tile. */
    private fun dragTile(from: String, to: String) {
        val list = grid()
        list.scrollToPosition(gridIndex(from))
        layout()
        val source = list.findViewHolderForAdapterPosition(gridIndex(from))!!.itemView
        val target = list.findViewHolderForAdapterPosition(gridIndex(to))!!.itemView
        val x = source.left + source.width / 2f
        val y = source.top + source.height / 4f
        // A tile takes the place of another once its edge passes that tile's far edge.
        val toX = target.left + target.width / 2f + Math.signum(target.left - source.left + 0f) * target.width / 4f
        val toY = target.top + target.height / 4f + Math.signum(target.top - source.top + 0f) * target.height / 4f
        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        // The finger rests on the target for the last moves, as the tiles between make way.
        for (step in 1..15) {
            val part = minOf(step, 10) / 10f
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16L, MotionEvent.ACTION_MOVE,
                x + (toX - x) * part, y + (toY - y) * part, 0))
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            layout()
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, toX, toY, 0))
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
    }

    /** The keyboard height overlay: its top handle dragged 30 px up or down, or its reset button. */
    private fun touchHeight(what: String) {
        val keyboard = KeyboardManager.getInstance().currentKeyboard ?: error("no keyboard")
        if (what == "reset") {
            keyboard.findViewById<View>(R.id.ll_keyboard_height_reset)!!.performClick()
            return
        }
        val handle = keyboard.findViewById<View>(R.id.iv_keyboard_height_Top) ?: error("no height overlay on ${openPanel()}")
        val dy = if (what == "up") -30f else 30f
        val down = SystemClock.uptimeMillis()
        handle.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10f, 100f, 0))
        handle.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 10f, 100f + dy, 0))
        handle.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 10f, 100f + dy, 0))
    }

    private fun findKey(keys: List<KeyItem>, name: String): KeyItem? {
        val code = when (name.lowercase()) {
            "del", "delete", "⌫" -> 67
            "enter", "↵" -> 66
            "space", "空格" -> 62
            "shift" -> -1
            "中/英", "中英" -> -2
            else -> name.removePrefix("code:").toIntOrNull()?.takeIf { name.startsWith("code:") }
        }
        if (code != null) return keys.firstOrNull { it.code == code }
        return keys.firstOrNull { it.label == name } ?: keys.firstOrNull { it.label.equals(name, ignoreCase = true) }
            // A digit or letter names the key that sends it (6 is T9's MNO, n is 17-key's N key).
            ?: name.singleOrNull()?.lowercaseChar()?.let { char ->
                when (char) {
                    in '0'..'9' -> KeyEvent.KEYCODE_0 + (char - '0')
                    in 'a'..'z' -> KeyEvent.KEYCODE_A + (char - 'a')
                    else -> null
                }
            }?.let { code -> keys.firstOrNull { it.code == code } }
    }

    /** The labels (or codes) of the keys on the open keyboard. */
    fun keyNames(): List<String> {
        val keyboard = KeyboardManager.getInstance().currentKeyboard as? BaseImeController ?: return emptyList()
        return keyboard.keyboardView?.softKeyboard?.keyRows?.flatten()?.map { it.label.ifEmpty { "code:${it.code}" } }.orEmpty()
    }

    private fun clickRow(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        layout()
        val holder = list.findViewHolderForAdapterPosition(position)
            ?: error("no item $position in the ${if (list.adapter == null) "empty" else "shown"} row")
        holder.itemView.performClick()
    }

    fun editorText(): String = editText.text.toString()

    fun candidates(): List<String> = CandidateManager.getCandidates().map { it.text }

    /** The pinyin that the bar shows over the candidates. */
    fun pinyin(): String = CandidateListState.getInputText()

    /** The pinyin prefixes of the T9 side column. */
    fun prefixes(): List<String> = CandidateManager.getPrefixes().toList()

    /** The measured height of the open keyboard or panel, in pixels. */
    fun panelHeight(): Int = KeyboardManager.getInstance().currentKeyboard?.measuredHeight ?: 0

    fun openPanel(): String = KeyboardManager.getInstance().currentKeyboardName()?.name ?: "none"

    /** Writes the input view, from the top of its candidates bar (or the pinyin over it) down, as a PNG. */
    fun writePng(file: File) {
        layout()
        val composing = service.mInputView.mComposingView
        // The 会聊 box stands over the bar.
        val box = service.mInputView.aiEditor?.takeIf { it.isShown }
        val top = if (composing.visibility == View.VISIBLE) composing.top else box?.top ?: service.mInputView.mSkbCandidatesBarView.top
        val bitmap = Bitmap.createBitmap(
            inputRoot.width.coerceAtLeast(1),
            (inputRoot.height - top).coerceAtLeast(1),
            Bitmap.Config.ARGB_8888,
        )
        val canvas = Canvas(bitmap)
        canvas.translate(0f, -top.toFloat())
        inputRoot.draw(canvas)
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    fun layout() {
        val content = inputRoot.rootView
        val metrics = activity.resources.displayMetrics
        content.measure(
            View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY),
        )
        content.layout(0, 0, content.measuredWidth, content.measuredHeight)
    }

    /**
     * Runs the main thread's due work and waits for the engine's worker, until the worker has no
     * work left and [ready] holds (the engine loads in the background).
     */
    fun settle(ready: () -> Boolean = { true }) {
        val until = System.currentTimeMillis() + 60_000
        while (true) {
            ShadowLooper.idleMainLooper()
            // The clipboard's writer, and both workers of the panels' pool once all work queued before
            // is done; three rounds, as a panel's write posts a reload that reads in the background.
            repeat(3) {
                ClipboardHelper.executor.submit {}.get()
                val barrier = CyclicBarrier(3)
                repeat(2) { AiExecutors.executor.execute { barrier.await() } }
                barrier.await(10, TimeUnit.SECONDS)
                ShadowLooper.idleMainLooper()
            }
            if (!RimeQueue.hasPendingWork() && ready()) break
            check(System.currentTimeMillis() < until) { "the keyboard did not settle within 60 s" }
            Thread.sleep(2)
        }
        // What the worker published last is posted to the main thread.
        ShadowLooper.idleMainLooper()
    }

    /** The last event the keyboard left for the host app (ImeSystemHelper.launchBackApp): type code msg. */
    fun lastHostEvent(): String {
        val prefs = activity.getSharedPreferences("backAppTime", Context.MODE_PRIVATE)
        return prefs.getString("type", null)?.let { "$it ${prefs.getInt("code", 0)} ${prefs.getString("msg", "")}" } ?: "none"
    }

    private companion object {
        /** Past the long-press delay (the setting's default, 400 ms). */
        const val LONG_PRESS_MS = 450L
    }
}
