package com.solravex.imemodule.service

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Color
import android.provider.MediaStore
import com.solravex.imemodule.capture.CaptureDevice
import com.solravex.imemodule.capture.ProjectionPermissionActivity
import com.solravex.imemodule.capture.ScreenCaptureService
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputBinding
import android.view.inputmethod.InputMethod
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import unnamed.BaseImeController
import unnamed.CandidateManager
import unnamed.KeyItem
import unnamed.KeyboardManager

/**
 * The host's part of a start: an Activity with one EditText, ImeService built through
 * Robolectric and bound to it, its input view shown, and the user's taps given as touches.
 */
class ImeHost(private val imeAction: Int = EditorInfo.IME_ACTION_SEND, initData: String? = null, private val galleryImages: Int = 0) {
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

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

    val editText = EditText(activity)

    /** The editor actions the EditText received, e.g. IME_ACTION_SEND from the enter key. */
    val editorActions = mutableListOf<Int>()

    val service: ImeService = Robolectric.buildService(ImeService::class.java).create().get()
    lateinit var inputRoot: View
        private set

    fun start(): ImeHost {
        if (galleryImages > 0) fillGallery(galleryImages)
        editText.isSingleLine = true
        editText.imeOptions = imeAction
        editText.setOnEditorActionListener { _, actionId, _ ->
            editorActions += actionId
            true
        }
        val screen = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(editText)
        }
        activity.setContentView(screen)
        editText.requestFocus()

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
        // The service starts the editor's input 80 ms after the view is attached; a user's first
        // tap comes later.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        idle()
        layout()
        return this
    }

    /**
     * One tap: a key by its label (letters in any case), `del`, `enter`, `space`, `shift`, `中/英`,
     * `code:N`, a candidate `cand:N`, a toolbar item `menu:N` (its position in the toolbar row), an
     * item of the open panel by its text `ui:TEXT`, or the user's selection in the editor
     * `select:START-END`. A request that the tap started is waited for (up to 10 s).
     */
    fun tap(name: String) {
        when {
            name.startsWith("cand:") -> clickRow(service.mInputView.mSkbCandidatesBarView.mRVCandidates, name.substringAfter(':').toInt())
            name.startsWith("menu:") -> clickRow(service.mInputView.mSkbCandidatesBarView.mRVContainerMenu, name.substringAfter(':').toInt())
            name.startsWith("ui:") -> clickText(name.substringAfter(':'))
            name.startsWith("select:") -> select(name.substringAfter(':'))
            name.startsWith("consent:") -> consent(name.substringAfter(':') == "yes")
            else -> touchKey(name)
        }
        idle()
        layout()
        val deadline = System.currentTimeMillis() + 10_000
        while ((service.mInputView.activeRequest != null || texts().any { it.endsWith("生成中…") }) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
        layout()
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

    private fun touchKey(name: String) {
        val keyboard = KeyboardManager.getInstance().currentKeyboard as? BaseImeController
            ?: error("the open panel ${openPanel()} has no keys")
        val view = keyboard.keyboardView ?: error("the keyboard has no key view")
        val key = findKey(view.softKeyboard.keyRows.flatten(), name)
            ?: error("no key \"$name\" on ${openPanel()}; keys: ${keyNames().joinToString(" ")}")
        val x = (key.spanX + key.spanY) / 2f
        val y = (key.gridRow + key.gridColumn) / 2f
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        // The finger lifts 40 ms later: only what is due by then runs (no long press).
        ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS)
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, x, y, 0))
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
    }

    /** The labels (or codes) of the keys on the open keyboard. */
    fun keyNames(): List<String> {
        val keyboard = KeyboardManager.getInstance().currentKeyboard as? BaseImeController ?: return emptyList()
        return keyboard.keyboardView?.softKeyboard?.keyRows?.flatten()?.map { it.label.ifEmpty { "code:${it.code}" } }.orEmpty()
    }

    private fun clickRow(list: RecyclerView, position: Int) {
        val holder = list.findViewHolderForAdapterPosition(position)
            ?: error("no item $position in the ${if (list.adapter == null) "empty" else "shown"} row")
        holder.itemView.performClick()
    }

    fun editorText(): String = editText.text.toString()

    fun candidates(): List<String> = CandidateManager.getCandidates().map { it.text }

    fun openPanel(): String = KeyboardManager.getInstance().currentKeyboardName()?.name ?: "none"

    /** Writes the input view, from the top of its candidates bar down, as a PNG. */
    fun writePng(file: File) {
        layout()
        val top = service.mInputView.mSkbCandidatesBarView.top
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

    private fun layout() {
        val content = inputRoot.rootView
        val metrics = activity.resources.displayMetrics
        content.measure(
            View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY),
        )
        content.layout(0, 0, content.measuredWidth, content.measuredHeight)
    }

    private fun idle() {
        repeat(3) { ShadowLooper.idleMainLooper() }
    }
}
