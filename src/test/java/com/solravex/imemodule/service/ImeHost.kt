package com.solravex.imemodule.service

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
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
import com.solravex.imemodule.R
import unnamed.BaseImeController
import unnamed.FunctionPanel
import unnamed.MenuEntranceAdapter
import unnamed.SkbMenuEntry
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
        // The service starts the editor's input 80 ms after the view is attached; a user's first
        // tap comes later.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        idle()
        layout()
        return this
    }

    /**
     * One tap: a key by its label (letters in any case), `del`, `enter`, `space`, `shift`, `中/英`,
     * `code:N`, a candidate `cand:N`, or a toolbar item `menu:N` (its position in the toolbar row);
     * the toolbar's left icon `settings`; a function-grid tile `grid:<name>`, a tile dragged onto
     * another `drag:<name>:<name>`; the height overlay's `height:up`, `height:down`, `height:reset`.
     */
    fun tap(name: String) {
        when {
            name.startsWith("cand:") -> clickRow(service.mInputView.mSkbCandidatesBarView.mRVCandidates, name.substringAfter(':').toInt())
            name.startsWith("menu:") -> clickRow(service.mInputView.mSkbCandidatesBarView.mRVContainerMenu, name.substringAfter(':').toInt())
            name == "settings" -> service.mInputView.mSkbCandidatesBarView.mIvMenuSetting.performClick()
            name.startsWith("grid:") -> clickRow(grid(), gridIndex(name.substringAfter(':')))
            name.startsWith("drag:") -> dragTile(name.substringAfter(':').substringBefore(':'), name.substringAfterLast(':'))
            name.startsWith("height:") -> touchHeight(name.substringAfter(':'))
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

    private fun grid(): RecyclerView = (KeyboardManager.getInstance().currentKeyboard as? FunctionPanel)?.buildAdapter
        ?: error("the open panel ${openPanel()} is no function grid")

    /** The tiles of the open function grid, by name. */
    fun gridNames(): List<String> = (grid().adapter as MenuEntranceAdapter).data.map { (it as SkbMenuEntry).funName }

    private fun gridIndex(name: String): Int = gridNames().indexOf(name).takeIf { it >= 0 }
        ?: error("no tile \"$name\" in the grid; tiles: ${gridNames().joinToString(" ")}")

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

    /** The measured height of the open keyboard or panel, in pixels. */
    fun panelHeight(): Int = KeyboardManager.getInstance().currentKeyboard?.measuredHeight ?: 0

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
