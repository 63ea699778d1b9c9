/*
 * Handles taps on a BangRunseGridLayout button. It gives press feedback, sends "sort" and "market"
 * panel actions to the matching menu modes, and otherwise starts a background request that uses
 * the button label and the layout's pasted aiText. The tap is dropped if the label is empty, if a
 * request is loading, or if aiText is null or empty. A cancel flag and a response reference are
 * created per tap. The cancel task registered with the host, the result handler and the request
 * task all share them, and the id the host returns links all three.
 */
package com.solravex.imemodule.gridlayout

import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.Toast
import com.solravex.imemodule.entity.DefaultBtn
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import unnamed.AsyncExecutor
import unnamed.DataSourceWrapper
import unnamed.FeedbackStyle
import unnamed.GridAdapterBinding
import unnamed.ImeSystemHelper
import unnamed.KeyFeedback
import unnamed.MenuMode

class BangRunseClickListener(val layout: BangRunseGridLayout, val context: Context) : View.OnClickListener {
    override fun onClick(v: View) {
        v.alpha = 0.5f
        KeyFeedback.playSound(FeedbackStyle.Standard)
        KeyFeedback.playHaptic(v)
        // The button is dimmed at once, and ShowViewTask is queued on this thread's looper 100 ms
        // later.
        Handler().postDelayed(ShowViewTask(v), 100)

        // The cast throws ClassCastException if this listener is set on a view that is not a
        // DefaultBtn.
        val b = v as DefaultBtn

        if ("sort" == b.panelAction) {
            layout.host.switchSkbMenuMode(MenuMode.Renshepaixu, "")
            return
        }

        if ("market" == b.panelAction) {
            layout.host.switchSkbMenuMode(MenuMode.Market, "")
            return
        } else {
            // Only buttons with enabled false go on to the request. Enabled buttons open the store
            // app and show a toast instead.
            if (b.enabled) {
                ImeSystemHelper.launchBackApp(context,"store",0,"")
                Toast.makeText(layout.host.context, "请到人设市场添加人设", Toast.LENGTH_SHORT).show()
                return
            }
        }


        // 如果文字标签为空，则不处理
        if ((b.label.text as String).isEmpty()) return
        // 如果正在加载中，则不处理
        if (layout.loading) return

        // 检查文本输入框是否有内容
        if (layout.aiText == null || layout.aiText!!.isEmpty()) {
            // 如果没有内容，显示提示并返回
            val inputView = layout.host
            ImeSystemHelper.showCustomToast(inputView, "请先粘贴Ta说的话")
            return
        }

        // 设置加载状态为true
        layout.loading = true

        // 保存原始标签文本
        val labelTextValue = b.label.text.toString()
        // 移除基本多文种平面以外的字符（如表情符号），获取纯文本标签
        val labelText = labelTextValue.replace("[^\\u0000-\\uFFFF]".toRegex(), "")
        // 更新标签显示
        b.label.text = labelText
        // 显示加载图标
        b.icon.visibility = View.VISIBLE

        // 创建取消标志和响应对象的原子引用
        val cx = AtomicBoolean(false)
        // cx is the shared cancel flag and responseRef is the shared response slot. Both are
        // handed to the cancel task, and the request task gets them as well.
        val responseRef = AtomicReference<Any?>()

        // 构建新的连接对象并获取取消操作ID
        val connectionId: Long =
            layout.host.registerCancelAction(CancelConnectionTask(cx, responseRef))

        // 清除可能存在的周围输入内容
        if (layout.loadAiCallback != null) {
            // The casts assume loadAiCallback is a GridAdapterBinding and its dataSource a
            // DataSourceWrapper. A wrong type throws here, outside the try below.
            val dataSourceWrapper = (layout.loadAiCallback as GridAdapterBinding).source.dataSource
            if (dataSourceWrapper != null) {
                val inputViewWrapper = dataSourceWrapper as DataSourceWrapper
                try {
                    // Only the host lookup and clearSurroundingInput are guarded. A failure there
                    // is printed and the request still goes ahead.
                    val inputView = inputViewWrapper.source.host
                    inputView.clearSurroundingInput()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // 创建结果处理器
        val resultHandler =
            AiResponseHandler(layout, b, labelTextValue, cx, connectionId)

        // The stripped labelText is sent, while the handler keeps the original labelTextValue. For
        // example, the label "温柔😀" is sent as "温柔".
        val executor = BangRunseRequestTask(layout,resultHandler,labelText,b,responseRef,cx,connectionId)
        // The request runs on AsyncExecutor's executor, so onClick returns at once.
        AsyncExecutor.executor.execute(executor)
    }
}
