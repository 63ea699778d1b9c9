/*
 * Turns raw touches into key presses for a soft keyboard. onTouchEvent records each pointer's key
 * in the pointer table, highlights it, and for the primary pointer schedules handler message 3
 * (hold-repeat) and message 4 (long-press timeout). onPointerUp removes the pointer and sends its
 * key through mService, unless a gesture or popup already produced output. The companion functions
 * _processKey and _handleMove work on currentKey from outside this path. They set outputPending or
 * gestureConsumed so that the later UP commits the popup selection or sends nothing.
 * resetTouchState clears all of this shared state in one call.
 */
package unnamed

import android.content.Context
import android.graphics.Rect
import android.os.Looper
import android.text.TextUtils
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import com.solravex.imemodule.data.theme.ThemeManager

// 带手势识别和多指触摸分发的虚拟键盘视图基类。
// 按键状态变化时只把该按键区域并入脏区后请求 invalidate()。
abstract class BaseKeyboardView(context: Context) : View(context) {

    // 当前软键盘布局
    var mSoftKeyboard: KeyRowLayout? = null

    // 当前按下的主按键
    var currentKey: KeyItem? = null

    /**
     * Receives every key produced here, through applyKey for plain presses and commitKey for popup
     * or swipe output. When it is null, presses are tracked but nothing is sent.
     */
    var mService: InputView? = null

    private var gestureDetector: GestureDetector? = null

    /**
     * Set by markDirty together with the full-view dirty rect; nothing in this class clears it.
     */
    var mDrawPending              = false
    var outputPending             = false   //已经输出了长按或滑动内容，不再重复输出
    private var gestureConsumed   = false   //手势已消费，后续 UP 不再重复触发按键
    var deleteRepeating           = false   //退格长按重复已启动，UP 时不再输出回退
    private var handler           : RepeatHandler? = null
    /**
     * Becomes true when a non-primary pointer goes down. It stays true until the pointer table is
     * empty again, and it changes separator-key handling and touch logging.
     */
    private var multiTouch        = false

    // 滑动手势的起点、最近一次竖直滑动距离以及跟踪的触点序号。
    var pressure: Float = 0f
    /**
     * A value of -1 means no swipe anchor. The next move then records its position as the start
     * point instead of measuring an offset.
     */
    private var gestureStartX: Float = -1f
    private var gestureStartY: Float = -1f
    /**
     * Index of the pointer that set the anchor; moves from a different index re-anchor instead of
     * measuring.
     */
    private var gestureActionIndex: Int = 0

    val previewController = PopupManagerProvider.get()
    /**
     * Maps pointer id to the PressEvent holding the key that pointer pressed down on.
     */
    private val pointers = PendingItems()
    /**
     * Id of the pointer whose ACTION_DOWN started the stream, or -1 when none. Only this pointer's
     * UP runs finishPress.
     */
    private var activePointerId = -1
    /**
     * Grows by union with each invalidated key's rect, so several key changes can share one redraw
     * area.
     */
    var mDirtyRect = Rect()

    fun setResponseKeyEvent(service: InputView) {
        this.mService = service
    }

    //每个子类实现不同的按键标识回调处理触发逻辑
    abstract fun onKeyPressed(key: KeyItem?)

    /**
     * The getter asserts non-null with !!, so it must not be read before a layout is assigned.
     */
    open var softKeyboard: KeyRowLayout
        get() = mSoftKeyboard!!
        set(softSkb) {
            this.mSoftKeyboard = softSkb
        }

    // 当组件初次出现并被渲染到主窗口的时候：
    // 初始化构建用户触摸手势事件捕捉器，并建立好主线程上用于按键重复和长按处理的 Handler。
    override fun onAttachedToWindow() {
        // Both objects are created only once per instance. Re-attaching reuses the existing
        // detector and handler.
        super.onAttachedToWindow()
        // ── 初始化手势识别 ──────────────────────────────────────────────
        if (gestureDetector == null) {
            // Long press is turned off in the detector because long press comes from the delayed
            // handler message 4.
            gestureDetector = GestureDetector(
                context,
                CandidateGestureListener(this)
            ).apply { setIsLongpressEnabled(false) }
        }
        if (handler == null) {
            handler = RepeatHandler(this, Looper.getMainLooper())
        }
    }

    /**
     * Clears all pointers, pending messages and the popup before the view leaves the window, then
     * drops the cached bitmap and canvas.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val view = this as KeyboardView
        view.resetTouchState("closing")
        view.cachedBitmap = null
        view.cacheCanvas = null
    }

    /**
     * Unlike invalidateKey, this marks the whole view dirty and does not call onKeyPressed.
     */
    fun markDirty() {
        mDirtyRect.union(0, 0, width, height)
        mDrawPending = true
        invalidate()
    }

    // 取消退格重复(3)、长按(4)以及消息 1
    fun cancelRepeatMessages() {
        // Removing all three ensures that no delayed repeat or long-press message fires after the
        // press has ended.
        handler?.apply {
            removeMessages(3)
            removeMessages(4)
            removeMessages(1)
        }
    }

    // 结束主按键的按压：提交弹窗中的选择（若有），取消按键高亮并隐藏预览。
    fun finishPress() {
        // 1. 已进入弹窗或滑动输出时，按弹窗的选择项提交
        if (outputPending) {
            // While delete is repeating, the popup selection is not committed. outputPending is
            // still cleared below.
            if (deleteRepeating) {
                // 长按/重复删除中，不重复输出字符
            } else {
                // 按照实际选择项来分发
                val keyEvent = mService
                if (keyEvent != null) {
                    @Suppress("UNCHECKED_CAST")
                    val itemContent = previewController.popup?.getSelection() as Pair<KeyKind, String>?
                        ?: Pair(KeyKind.None, "")
                    keyEvent.commitKey(itemContent)
                }
            }
            outputPending = false
        }
        // 2. 清除当前按键的高亮状态
        currentKey?.apply {
            // The return inside apply exits finishPress itself. With no mService, the preview is
            // not dismissed and gestureStartX is not reset.
            enabled = false
            if (mService == null) return
            // For example, with input text "a" in English mode the whole keyboard is redrawn. With
            // "ab", only the key's rect is redrawn.
            if (ImeModes.isEnglishMode() &&
                (CandidateListState.getInputText().isBlank() || CandidateListState.getInputText().length == 1)
            ) {// 英文模式下输入内容为空或只有一个字符时，整个键盘重绘
                markDirty()
            } else {
                invalidateKey(currentKey)
            }
        }
        previewController.dismiss()
        // Clears the swipe anchor so that the next press's first move sets a new start point.
        gestureStartX = -1f
    }

    override fun onTouchEvent(me: MotionEvent): Boolean {
        // Lazy initialize GestureDetector if not already initialized
        if (gestureDetector == null) {
            gestureDetector = GestureDetector(context, CandidateGestureListener(this)).apply {
                setIsLongpressEnabled(false) // 长按由 RepeatHandler 处理
            }
        }

        // 手势识别器已消费的事件，除按下/抬起/取消外直接返回
        val actionMasked = me.actionMasked
        var detectorConsumed = false
        gestureDetector?.let { detector ->
            detectorConsumed = detector.onTouchEvent(me)
            // Scroll-type events the detector consumed stop here. Down, up and cancel always
            // continue, so pointer bookkeeping is never skipped.
            if (detectorConsumed && (actionMasked != MotionEvent.ACTION_UP &&
                        actionMasked != MotionEvent.ACTION_POINTER_UP &&
                        actionMasked != MotionEvent.ACTION_CANCEL &&
                        actionMasked != MotionEvent.ACTION_DOWN &&
                        actionMasked != MotionEvent.ACTION_POINTER_DOWN)) {
                return true
            }
        }

        when (actionMasked) {
            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_DOWN -> {
                // 新的首触到来时仍有残留指针，先清理旧的触摸状态。
                if (actionMasked == MotionEvent.ACTION_DOWN && pointers.entries.isNotEmpty()) {
                    resetTouchState("new_down_stale_pointers")
                }
                val pointerId = me.getPointerId(me.actionIndex)
                val x = me.getX(me.actionIndex).toInt()
                val y = me.getY(me.actionIndex).toInt()
                val target = mSoftKeyboard?.findKeyAt(x, y)
                // A second down for an id already in the table is ignored, so the first PressEvent
                // for that id is kept.
                if (pointers.entries.containsKey(pointerId)) {
                    logTouch(me, pointerId, target, "duplicate_down_ignored")
                    return true
                }
                pointers.entries[pointerId] = PressEvent(pointerId, target)
                // Only ACTION_DOWN makes a pointer primary. Pointers added later with
                // ACTION_POINTER_DOWN never start repeats, long press or the balloon.
                val isPrimary = me.actionMasked == MotionEvent.ACTION_DOWN
                if (isPrimary) {
                    activePointerId = pointerId
                    currentKey = target
                    gestureConsumed = false
                    outputPending = false
                    deleteRepeating = false
                    if (target != null) {
                        // DPAD_UP through DPAD_RIGHT are the consecutive codes for the four arrow
                        // keys. Hold-repeat starts 400 ms after the press.
                        if (target.code == KeyEvent.KEYCODE_DEL || target.code == KeyEvent.KEYCODE_ENTER || target.code in KeyEvent.KEYCODE_DPAD_UP..KeyEvent.KEYCODE_DPAD_RIGHT) {
                            // 退格、回车和方向键的按住重复
                            handler?.sendMessageDelayed(handler!!.obtainMessage(3), 400L)
                        }
                        // 长按延时处理
                        handler?.sendMessageDelayed(
                            handler!!.obtainMessage(4),
                            ImeSettings.instance!!.shortcutPrefs.longPressTimeoutSetting.value().toLong()
                        )
                    }
                    // currentKey was just set to target, so this clears and repaints that same
                    // key, which is then re-enabled just below.
                    currentKey?.apply {
                        enabled = false
                        invalidateKey(this)
                    }
                    if (target != null) {
                        target.enabled = true
                        invalidateKey(target)
                        if (ImeSettings.instance!!.shortcutPrefs.keypopupBalloonSetting.value() && !TextUtils.isEmpty(target.label)) {
                            // The key's spanX, gridRow, spanY and gridColumn are used as the left,
                            // top, right and bottom of the rect.
                            val touchRect = Rect(target.spanX, target.gridRow, target.spanY, target.gridColumn)
                            previewController.showTip(target.label, touchRect)
                        }
                    } else {
                        previewController.dismiss()
                    }
                } else {
                    // Secondary pointers only highlight their key. The key is sent when that
                    // pointer lifts.
                    multiTouch = true
                    if (target != null) {
                        target.enabled = true
                        invalidateKey(target)
                    }
                }

                target?.apply {
                    DpUtils.setKeyboardKey(this)
                    KeyFeedback.playHaptic(this@BaseKeyboardView)
                }
                logTouch(me, pointerId, target, if (isPrimary) "primary_down" else "secondary_down")
                return true
            }
            MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP -> {
                // onPointerUp always returns true, so UP events are always reported as handled.
                return onPointerUp(me) || detectorConsumed
            }
            MotionEvent.ACTION_CANCEL -> {
                // 取消后这一事件流不会再有 MOVE 和 UP，直接重置触摸状态。
                resetTouchState("action_cancel")
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                return true
            }
        }
        return true
    }

    // 处理抬起事件：主指针抬起时分发按键并结束按压，非主指针只分发自己的按键
    fun onPointerUp(event: MotionEvent): Boolean {
        // Only the pointer that lifted is removed. Other pointers keep their entries.
        val up = event.getPointerId(event.actionIndex)
        // 未登记的指针抬起直接忽略
        val removed = pointers.removeById(up)
        if (removed == null) {
            logTouch(event, up, null, "stale_up_ignored")
            return true
        }
        val key = removed.value as KeyItem?
        val isPrimary = up == activePointerId
        // When GestureRules.check returns true, the key stays unsent on UP, for primary and
        // secondary pointers alike.
        val isSeparatorKey = key?.let {
            GestureRules.check(ImeModes.getModeMask(), it.code, multiTouch)
        } ?: false

        var dispatched = false
        if (isPrimary) {
            cancelRepeatMessages()
            // Each guard marks a case where output already happened or was taken over: a swipe
            // (gestureConsumed), a popup or small-label commit (outputPending), or delete repeat.
            // In all of these the plain key press is skipped.
            if (!gestureConsumed && !outputPending && !deleteRepeating && key != null && !isSeparatorKey) {
                mService?.applyKey(key)
                dispatched = true
            }
            finishPress()
            // 恢复默认
            activePointerId = -1
            currentKey = null
            gestureConsumed = false
            deleteRepeating = false
        } else {
            // 释放非主指针；其他指针仍按着同一按键时保持高亮
            key?.let {
                // The highlight is kept when another pointer still holds the same key, compared by
                // identity.
                if (pointers.entries.values.none { e -> e?.value === it }) {
                    it.enabled = false
                    invalidateKey(it)
                }
            }
            if (key != null && !isSeparatorKey) {
                mService?.applyKey(key)
                dispatched = true
            }
        }
        logTouch(event, up, key, "up dispatched=$dispatched separatorSuppressed=$isSeparatorKey")
        // multiTouch is cleared only after the last pointer is gone, so a lone remaining finger is
        // still treated as multi-touch.
        if (pointers.isEmpty) {
            multiTouch = false
        }
        return true
    }

    // 把按键区域并入脏区并重绘该键
    fun invalidateKey(key: KeyItem?) {
        // Adds the key's rect to the dirty area and calls the subclass hook before requesting a
        // redraw.
        if (key == null) return
        mDirtyRect.union(key.spanX, key.gridRow, key.spanY, key.gridColumn)
        onKeyPressed(key)
        invalidate()
    }

    fun resetTouchState(reason: String) {
        // The count is taken before the table is drained so that it can be logged afterwards.
        val outstanding = pointers.size()
        cancelRepeatMessages()

        // 逐个取消仍处于按下状态的按键
        for (entry in pointers.drainValues()) {
            (entry?.value as KeyItem?)?.apply {
                // Every key still held by a pointer, plus currentKey, is disabled and repainted,
                // so no highlight is left behind.
                disable()
                invalidateKey(this)
            }
        }
        currentKey?.apply {
            disable()
            invalidateKey(this)
        }
        previewController.dismiss()

        currentKey = null
        activePointerId = -1
        multiTouch = false
        outputPending = false
        gestureConsumed = false
        deleteRepeating = false
        gestureStartX = -1f
        gestureStartY = -1f
        gestureActionIndex = 0
        pressure = 0f

        // A normal close with no pointers is not logged. Any close with pointers still down, and
        // any other reason, is logged. For example, detaching with two fingers down logs
        // activePointers=2.
        if (outstanding > 0 || reason != "closing") {
            TraceLog.logTrace(
                "BaseKeyboardView.resetTouchState",
                "reason=$reason activePointers=$outstanding"
            )
        }
    }

    fun logTouch(event: MotionEvent, pointerId: Int, target: KeyItem?, outcome: String) {
        // 单指事件在日志中属于重复噪音，故跳过
        if (!multiTouch && event.pointerCount <= 1) return
        TraceLog.logTrace(
            "BaseKeyboardView.touch",
            "action=${MotionEvent.actionToString(event.actionMasked)} pointerId=$pointerId " +
                "actionIndex=${event.actionIndex} pointers=${event.pointerCount} " +
                "keyCode=${target?.code ?: 0} outcome=$outcome active=${pointers.size()}"
        )
    }

    companion object {
        // 当前按键的延时处理：空格键触发语音输入，字符键弹出候选符号，功能键弹出操作提示
        @JvmStatic
        fun _processKey(v: BaseKeyboardView) {
            // Works only while a primary key is held; currentKey is null after any UP or reset.
            val key = v.currentKey ?: return
            val w = key.label
            if (key.code == KeyEvent.KEYCODE_SPACE) {
                // Voice input starts only when exactly one pointer is down; with two fingers, a
                // long space press does nothing.
                if (v.pointers.entries.size == 1) {
                    v.resetTouchState("space_voice")
                    v.mService?.startVoiceInput()
                }
            } else {
                val long_mode = ThemeManager.prefs.smallLabelEnabled.value()
                if (w.isNotBlank()) {
                    // Only the low 16 bits of the mode are compared. Two particular mode values
                    // look up the label in lowercase; the second does so only while pinyin is not
                    // active.
                    val modeStr: String = when (ImeModes.currentMode and 0xffff) {
                        16416 -> key.label.lowercase()
                        16417 -> if (CandidateListState.isPinyinActive().not()) key.label.lowercase() else key.label
                        else -> key.label
                    }
                    // The four comma and period labels never add small-label symbols. Other keys
                    // add them only when small labels are enabled.
                    val jla = if (modeStr in listOf("，",".",",","。")) "" else if (long_mode) key.labelSmall else ""
                    val touchRect = Rect(key.spanX, key.gridRow, key.spanY, key.gridColumn)
                    val popup = v.previewController
                    val tip = popup.tip
                    if (tip != null) { tip.messageView.setText("") } else { popup.showTip("", touchRect) }
                    // Symbols for the small label come first, then those for the main label. If
                    // both lookups miss, the popup is dismissed, but outputPending is still set,
                    // so UP commits the popup selection or an empty pair instead of the key.
                    val stringArray: Array<String> = (SymbolMaps.labelSmallMap[jla] ?: arrayOf()) + (SymbolMaps.labelMap[modeStr] ?: arrayOf())
                    if (stringArray.isNotEmpty()) {
                        popup.showMenu(stringArray, touchRect)
                    } else {
                        popup.dismiss()
                    }
                    v.outputPending = true
                } else {
                    // -2：切换输入法键，-1：中英切换键
                    if (key.code != -2 && key.code != -1 && key.code != KeyEvent.KEYCODE_DEL && key.code != KeyEvent.KEYCODE_ENTER) {
                        // For other blank-label keys, the press ends at once. Because finishPress
                        // clears outputPending while gestureConsumed stays true, the later UP
                        // sends nothing.
                        v.outputPending = true
                        v.gestureConsumed = true
                        v.finishPress()
                    } else {
                        val touchRect = Rect(key.spanX, key.gridRow, key.spanY, key.gridColumn)
                        val jpanel_action = v.previewController
                        val pressure = v.pressure
                        val itemContent = when (key.code) {
                            -2 -> Pair(KeyKind.SwitchIME, "🌐")
                            -1 -> {
                                val jwrite_tip = if (ImeSettings.instance!!.shortcutPrefs.menuLockEnglishSetting.value()) "直输模式" else "拼写模式"
                                Pair(KeyKind.EnglishCell, jwrite_tip)
                            }
                            // pressure holds the last vertical move distance. A negative value
                            // picks the revert action for delete; zero or positive picks clear.
                            KeyEvent.KEYCODE_DEL -> if (pressure < 0) Pair(KeyKind.Revertl, "🔄 下滑还原") else Pair(KeyKind.Clear, "🔙 上滑清空")
                            else -> Pair(KeyKind.Enter, "↩️ 换行")
                        }
                        val tip = jpanel_action.tip
                        if (tip != null) { tip.messageView.setText("") } else jpanel_action.showTip("", touchRect)
                        // The last argument is false only for the delete key.
                        jpanel_action.showPopupView(itemContent, touchRect, key.code != KeyEvent.KEYCODE_DEL)
                        v.outputPending = true
                    }
                }
            }
        }

        /** 滑动手势处理：水平滑动用于退格清空和移动光标，竖直滑动用于输出小标签或交给预览弹窗，
         * 其余情况把相对按下点的位移传给弹窗。
         */
        @JvmStatic
        fun _handleMove(g: BaseKeyboardView, e1: MotionEvent?, event: MotionEvent, distanceX: Float, distanceY: Float) {
            val x = event.x
            val y = event.y
            // Stored so that _processKey can choose the delete popup action from the sign of the
            // last vertical movement.
            g.pressure = distanceY
            val key = g.currentKey
            val label = key?.labelSmall
            // Moves with more than one pointer on screen are ignored.
            if (event.pointerCount <= 1) {
                if (g.gestureStartX >= 0f && g.gestureActionIndex == event.actionIndex) { // 判断是否是同一手指
                    val offsetX = Math.abs(x - g.gestureStartX)
                    val offsetY = Math.abs(y - g.gestureStartY)
                    // Vertical wins only when vertical travel is more than 1.5 times horizontal.
                    // For example, offsets of 20 and 40 give 30 < 40, which is vertical.
                    val lowerTrigger = offsetX * 1.5 < offsetY

                    if (KeyboardLayout.instance == null) {
                        KeyboardLayout.instance = KeyboardLayout()
                    }
                    val kh = KeyboardLayout.instance!!.keyHeight
                    val themePrefs = ThemeManager.prefs
                    // 竖直滑动的触发距离：按键高度按输入模式分成 3、2 或 1 份
                    val kz = kh / when (themePrefs.inputMode.value().ordinal) {
                        0 -> 3
                        1 -> 2
                        else -> 1
                    }
                    if (!lowerTrigger && offsetX > 10f) {
                        // 水平滑动 → 滑动快捷键
                        val isCursorKey = (key != null && key.code == KeyEvent.KEYCODE_SPACE) || (key != null && key.code == KeyEvent.KEYCODE_0)
                        // The delete swipe does not move the anchor. It sends a clear key and sets
                        // gestureConsumed, so the UP sends no delete.
                        if (key != null && key.code == KeyEvent.KEYCODE_DEL && distanceX > 20f) {
                            //滑动清空
                            g.cancelRepeatMessages()
                            g.gestureConsumed = true
                            g.mService?.applyKey(KeyItem(KeyEvent.KEYCODE_CLEAR, null, 6))
                        } else if (isCursorKey) {
                            if (ImeSettings.instance!!.shortcutPrefs.spaceSwipeMoveCursorSetting.value()) {
                                g.cancelRepeatMessages()
                                // Moving the anchor to the current point means each further move
                                // of more than 10 horizontally sends one more cursor step.
                                // Positive distanceX maps to left.
                                g.gestureStartX = x
                                g.gestureStartY = y
                                g.gestureConsumed = true
                                g.mService!!.applyKey(KeyItem(if (distanceX > 0f) KeyEvent.KEYCODE_DPAD_LEFT else KeyEvent.KEYCODE_DPAD_RIGHT, null, 6))
                            }
                        }
                    } else if (label != null && label.isNotBlank()) {
                        // 竖直滑动输出按键上的小标签
                        if (lowerTrigger && distanceY > 0f && offsetY > kz && themePrefs.smallLabelEnabled.value()) {
                            // The anchor and pointer index are reset so the next small-label
                            // commit needs another full threshold of travel.
                            g.gestureStartX = x
                            g.gestureStartY = y
                            g.gestureActionIndex = event.actionIndex
                            g.outputPending = true
                            g.cancelRepeatMessages()
                            g.mService?.commitKey(Pair(KeyKind.Text, label))
                        }
                    } else if (lowerTrigger && offsetY > kz * 2) {
                        g.gestureStartX = x
                        g.gestureStartY = y
                        g.gestureActionIndex = event.actionIndex
                        val k = g.currentKey
                        // Stops the delete repeat so that the popup, rather than repeated deletes,
                        // handles the rest of this press.
                        if (k != null && k.code == KeyEvent.KEYCODE_DEL) {
                            g.handler?.removeMessages(3)
                            g.deleteRepeating = false
                            TraceLog.logTrace("BaseKeyboardView.deletePopup", "repeatHandedToGesture=true")
                        }
                        g.outputPending = true
                        g.previewController.popup?.setProgress(distanceY)
                    } else if (e1 != null) {
                        // 把相对按下点的位移交给预览弹窗
                        val rx = event.x - e1.x
                        val ry = event.y - e1.y
                        val popup = g.previewController.popup
                        if (popup != null) {
                            popup.handleTouch(rx - popup.horizontalOffset, ry - popup.getItemCount())
                        }
                    }
                } else {
                    // The first move after a reset, or a move from a different pointer index, only
                    // records the start point.
                    g.gestureStartX = x
                    g.gestureStartY = y
                    g.gestureActionIndex = event.actionIndex
                }
            }
        }
    }
}
