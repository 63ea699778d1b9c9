package com.solravex.imemodule.service

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputBinding
import android.view.inputmethod.InputMethod
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import unnamed.BaseImeController
import unnamed.CandidateListState
import unnamed.CandidateManager
import unnamed.ImeModes
import unnamed.SettingsManager
import unnamed.KeyItem
import unnamed.KeyboardManager
import unnamed.PrefixSymbolView
import unnamed.RimeQueue

/**
 * The host's part of a start: an Activity with one EditText, ImeService built through
 * Robolectric and bound to it, its input view shown, and the user's taps given as touches.
 */
class ImeHost(private val imeAction: Int = EditorInfo.IME_ACTION_SEND) {
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val editText = EditText(activity)

    /** The editor actions the EditText received, e.g. IME_ACTION_SEND from the enter key. */
    val editorActions = mutableListOf<Int>()

    val service: ImeService = Robolectric.buildService(ImeService::class.java).create().get()
    lateinit var inputRoot: View
        private set

    fun start(): ImeHost {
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
        // The service starts the editor's input 80 ms after the view is attached, and loads the
        // engine in the background; a user's first tap comes once the keyboard is ready.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        settle { service.isImeEngineReadyForInput() }
        layout()
        return this
    }

    /**
     * One tap: a key by its label (letters in any case; a digit or letter also names the key that sends it), `del`, `enter`,
     * `space`, `shift`, `中/英`, `code:N`, a candidate by its text or `cand:N`, a toolbar item `menu:N`
     * (its position in the toolbar row), a prefix of the T9 column `pre:ni`, the bar's arrow `arrow`,
     * `scroll` along the candidates, a layout `layout:<schema>`, or a setting `pref:key=true`.
     */
    fun tap(name: String) {
        val bar = service.mInputView.mSkbCandidatesBarView
        when {
            name.startsWith("cand:") -> clickRow(bar.mRVCandidates, name.substringAfter(':').toInt())
            name.startsWith("menu:") -> clickRow(bar.mRVContainerMenu, name.substringAfter(':').toInt())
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

    fun openPanel(): String = KeyboardManager.getInstance().currentKeyboardName()?.name ?: "none"

    /** Writes the input view, from the top of its candidates bar (or the pinyin over it) down, as a PNG. */
    fun writePng(file: File) {
        layout()
        val composing = service.mInputView.mComposingView
        val top = if (composing.visibility == View.VISIBLE) composing.top else service.mInputView.mSkbCandidatesBarView.top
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

    /**
     * Runs the main thread's due work and waits for the engine's worker, until the worker has no
     * work left and [ready] holds (the engine loads in the background).
     */
    private fun settle(ready: () -> Boolean = { true }) {
        val until = System.currentTimeMillis() + 60_000
        while (true) {
            ShadowLooper.idleMainLooper()
            if (!RimeQueue.latestSeq() && ready()) break
            check(System.currentTimeMillis() < until) { "the keyboard did not settle within 60 s" }
            Thread.sleep(2)
        }
        // What the worker published last is posted to the main thread.
        ShadowLooper.idleMainLooper()
    }
}
