/*
 * Shows text waiting to be pasted, with a close button, inside the input panel. The constructor
 * inflates the layout into this view and colours it once from the current theme. Tapping the text
 * commits it through inputView and switches the input type. Tapping close discards it. Both
 * handlers first give press feedback (dim to half alpha, reset after 100ms, sound and haptic),
 * then clear the text and set pasteStrShown to false. inputView must be assigned before any tap,
 * because both handlers dereference it with !!.
 */
package com.solravex.imemodule.view

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.solravex.imemodule.R
import com.solravex.imemodule.data.theme.Theme
import com.solravex.imemodule.data.theme.ThemeManager
import unnamed.AlphaResetTask
import unnamed.FeedbackStyle
import unnamed.InputView
import unnamed.ImeModes
import unnamed.KeyFeedback
import unnamed.KeyboardManager

/**
 *  粘贴面板上粘贴内容和关闭按钮
 */
open class PasteStrView : LinearLayout {
    /**
     * inflate with attachToRoot true returns the root it was given, so this field refers to this
     * view itself; the cast holds because the class is a LinearLayout.
     */
    lateinit var layout: LinearLayout
    lateinit var pasteTextView: TextView
    lateinit var pasteCloseButton: ImageView

    var inputView: InputView? = null

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews(context)
    }

    /**
     * Every constructor calls this. The theme is read once here, so a later theme change does not
     * recolour an existing instance.
     */
    fun initViews(context: Context) {
        layout = LayoutInflater.from(context).inflate(
            R.layout.paste_str_layout, this, true
        ) as LinearLayout

        val theme: Theme = ThemeManager.current()
        layout.setBackgroundColor(theme.backgroundColor)

        pasteTextView = findViewById<TextView>(R.id.pasteText)!!
        pasteTextView.setTextColor(theme.textColor)// 设置粘贴字符颜色
        //点击上屏
        pasteTextView.setOnClickListener(View.OnClickListener { view: View -> commitPaste(view) })

        pasteCloseButton = findViewById<ImageView>(R.id.pasteCloseButton)!!
        //点击取消
        pasteCloseButton.setOnClickListener(View.OnClickListener { view: View -> dismissPaste(view) })
    }

    fun dismissPaste(view: View) {
        view.alpha = 0.5f
        // Handler() binds to the looper of the calling thread; AlphaResetTask gets the view and
        // runs 100ms later.
        Handler().postDelayed(AlphaResetTask(view), 100)

        KeyFeedback.playSound(FeedbackStyle.Standard)
        KeyFeedback.playHaptic(view)

        pasteTextView.text = ""
        // Dismissal only hides the strip; unlike commitPaste it sends no text and does not change
        // the input type.
        inputView!!.pasteStrShown = false
        inputView!!.commitTextDone(inputView!!.context)
    }

    fun commitPaste(view: View) {
        view.alpha = 0.5f
        Handler().postDelayed(AlphaResetTask(view), 100)

        KeyFeedback.playSound(FeedbackStyle.Standard)
        KeyFeedback.playHaptic(view)

        inputView!!.panelController.cancel()
        inputView!!.stopTypewriter("panel_cancelled")
        inputView!!.service.commitText(pasteTextView.getText().toString())
        pasteTextView.text = ""
        inputView!!.pasteStrShown = false
        InputView.refreshPanel(inputView!!)
        // The mask keeps bits 8–15 of the current mode and clears the low byte, e.g. 0x1203
        // becomes 0x1200.
        KeyboardManager.getInstance().switchInputType(ImeModes.currentMode and 0xFF00)
        inputView!!.commitTextDone(inputView!!.context)
    }
}
