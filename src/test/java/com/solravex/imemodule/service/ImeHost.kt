package com.solravex.imemodule.service

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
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
import com.solravex.imemodule.libs.recyclerview.SwipeMenuLayout
import com.solravex.imemodule.libs.recyclerview.SwipeRecyclerView
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import unnamed.AiExecutors
import unnamed.BaseImeController
import unnamed.ClipboardHelper
import unnamed.CandidateManager
import unnamed.KeyItem
import unnamed.KeyboardManager

/**
 * The host's part of a start: an Activity with one EditText, ImeService built through
 * Robolectric and bound to it, its input view shown, and the user's taps given as touches.
 */
class ImeHost(private val imeAction: Int = EditorInfo.IME_ACTION_SEND) {
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val editText = EditText(activity)

    /** The editor actions the EditText received, e.g. IME_ACTION_SEND from the enter key. */
    val editorActions = mutableListOf<Int>()

    private var controller = Robolectric.buildService(ImeService::class.java)
    var service: ImeService = controller.create().get()
        private set
    lateinit var inputRoot: View
        private set
    private lateinit var screen: LinearLayout

    fun start(): ImeHost {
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
        // The service starts the editor's input 80 ms after the view is attached; a user's first
        // tap comes later.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        idle()
        layout()
        return this
    }

    /**
     * One tap: a key by its label (letters in any case), `del`, `enter`, `space`, `shift`, `中/英`,
     * `code:N`, a candidate `cand:N`, a toolbar item `menu:N` (its position in the toolbar row), the
     * shown view with a text `text:T`, button M of the swipe menu of the open panel's row that shows
     * T `swipe:T:M`;
     * also `clip:T` (another app copies T) and `restart`.
     */
    fun tap(name: String) {
        when {
            name.startsWith("clip:") -> copy(name.substringAfter(':'))
            name.startsWith("text:") -> clickText(name.substringAfter(':'))
            name.startsWith("swipe:") -> name.split(':').let { swipeMenu(it[1], it[2].toInt()) }
            name == "restart" -> restart()
            name.startsWith("cand:") -> clickRow(service.mInputView.mSkbCandidatesBarView.mRVCandidates, name.substringAfter(':').toInt())
            name.startsWith("menu:") -> clickRow(service.mInputView.mSkbCandidatesBarView.mRVContainerMenu, name.substringAfter(':').toInt())
            else -> touchKey(name)
        }
        idle()
        layout()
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

    /** Another app puts text on the clipboard. */
    fun copy(text: String) {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    }

    /** A tap on the shown view of the input view whose text is this (the nearest clickable view holding it). */
    private fun clickText(text: String) {
        var view: View? = shownViews(inputRoot).firstOrNull { it is TextView && it.text.toString() == text }
            ?: scrollToText(text)?.let { row -> shownViews(row).first { it is TextView && it.text.toString() == text } }
            ?: error("no view shows \"$text\"; shown texts: ${shownTexts()}")
        while (view != null && !view.isClickable) view = view.parent as? View
        view!!.performClick()
    }

    /** Drags the open panel's row that shows `text` to the left until its swipe menu is open, then taps menu button `button`. */
    private fun swipeMenu(text: String, button: Int) {
        val layout = scrollToText(text) as? SwipeMenuLayout ?: error("no row shows \"$text\"; shown texts: ${shownTexts()}")
        val list = layout.parent as SwipeRecyclerView
        val y = layout.top + layout.height / 2f
        val startX = layout.width * 0.9f
        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, startX, y, 0))
        for (step in 1..10) {
            val x = startX - layout.menuWidth * step / 10f
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10L, MotionEvent.ACTION_MOVE, x, y, 0))
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, startX - layout.menuWidth, y, 0))
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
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

    fun layout() {
        val content = inputRoot.rootView
        val metrics = activity.resources.displayMetrics
        content.measure(
            View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY),
        )
        content.layout(0, 0, content.measuredWidth, content.measuredHeight)
    }

    /** Runs what is due on the main thread, and waits for the clipboard and panel work in the background. */
    fun idle() {
        repeat(3) {
            ClipboardHelper.executor.submit {}.get()
            // Both workers of the panels' pool reach the barrier only once all work queued before is done.
            val barrier = CyclicBarrier(3)
            repeat(2) { AiExecutors.executor.execute { barrier.await() } }
            barrier.await(10, TimeUnit.SECONDS)
            ShadowLooper.idleMainLooper()
        }
    }
}
