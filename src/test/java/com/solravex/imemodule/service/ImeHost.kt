package com.solravex.imemodule.service

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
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
import com.solravex.imemodule.voice.VoicePermissionActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowLooper
import unnamed.BaseImeController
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
        // The device has a speech recognition service.
        val recognizer = ComponentName("com.android.speech", "com.android.speech.RecognitionService")
        shadowOf(activity.packageManager).addServiceIfNotPresent(recognizer)
        shadowOf(activity.packageManager).addIntentFilterForService(recognizer, IntentFilter(RecognitionService.SERVICE_INTERFACE))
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
     * `code:N`, a candidate `cand:N`, a toolbar item `menu:N` (its position in the toolbar row), or a
     * stroke `draw:x1:y1:x2:y2` drawn straight across the key view (in percent of its size). Voice:
     * `voice` starts voice input as the toolbar's voice entry and a long press on space do
     * (InputView.startVoiceInput), `mic:allow` / `mic:deny` is the host's answer to a microphone
     * request, `hear:<text>` the system recogniser's result, and `wait:<ms>` lets time pass.
     */
    fun tap(name: String) {
        when {
            name == "voice" -> service.mInputView.startVoiceInput()
            name.startsWith("mic:") -> answerMicrophone(name == "mic:allow")
            name.startsWith("hear:") -> hear(name.removePrefix("hear:"))
            name.startsWith("wait:") -> repeat(20) {
                Thread.sleep(100)
                ShadowLooper.idleMainLooper(name.removePrefix("wait:").toLong() / 20, TimeUnit.MILLISECONDS)
            }
            name.startsWith("draw:") -> draw(name.removePrefix("draw:").split(':').map { it.toFloat() / 100f })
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
