package com.solravex.imemodule.service

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputBinding
import android.view.inputmethod.InputMethod
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.solravex.imemodule.entity.DefaultBtn
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import com.solravex.imemodule.application.ImeHostInitCoordinator
import com.solravex.imemodule.application.ImeSdkApplication
import com.solravex.stub.server.AppServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import unnamed.BangHuifuKeyboard
import unnamed.BaseImeController
import unnamed.CandidateManager
import unnamed.ImeState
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

    init {
        // The host app's launcher, which a hand-off to the host (login, buy) brings to the front.
        val launcher = ComponentName(activity, Activity::class.java)
        shadowOf(activity.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(activity.packageManager).addIntentFilterForActivity(launcher,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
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
     * `code:N`, a candidate `cand:N`, or a toolbar item `menu:N` (its position in the toolbar row).
     * Also: `item:TEXT`, a panel's button by its text; `open:STATE`, a panel by its ImeState (as
     * its toolbar entry opens it); `clip:TEXT`, text copied in another app; `wait:MS`, time for the
     * server's answer to stream in.
     */
    fun tap(name: String) {
        when {
            name.startsWith("cand:") -> clickRow(service.mInputView.mSkbCandidatesBarView.mRVCandidates, name.substringAfter(':').toInt())
            name.startsWith("menu:") -> clickRow(service.mInputView.mSkbCandidatesBarView.mRVContainerMenu, name.substringAfter(':').toInt())
            name.startsWith("item:") -> touchView(findText(service.mInputView, name.substringAfter(':'))
                ?: error("no item \"${name.substringAfter(':')}\" on ${openPanel()}"))
            name.startsWith("open:") -> {
                KeyboardManager.getInstance().switchKeyboard(ImeState.valueOf(name.substringAfter(':')))
                (KeyboardManager.getInstance().currentKeyboard as? BangHuifuKeyboard)?.activate()
            }
            name.startsWith("clip:") -> (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("", name.substringAfter(':')))
            name.startsWith("wait:") -> waitFor(name.substringAfter(':').toLong())
            else -> touchKey(name)
        }
        idle()
        layout()
    }

    /** Lets real time pass for the server's threads while the keyboard's clock follows it. */
    fun waitFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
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

    /** The last event the keyboard left for the host app (ImeSystemHelper.launchBackApp): type code msg. */
    fun lastHostEvent(): String {
        val prefs = activity.getSharedPreferences("backAppTime", Context.MODE_PRIVATE)
        return prefs.getString("type", null)?.let { "$it ${prefs.getInt("code", 0)} ${prefs.getString("msg", "")}" } ?: "none"
    }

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
