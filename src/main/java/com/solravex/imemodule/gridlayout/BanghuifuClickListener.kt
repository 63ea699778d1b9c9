/*
 * Handles taps on a BanghuifuGridLayout button with the same gate as the other grid listeners.
 * "sort" and "market" switch menu modes. Enabled buttons open the store. An empty label, an active
 * load or empty aiText drops the tap. After the gate it sets loading, strips the label, shows the
 * loading icon and registers CancelConnectionTask2 with a shared cancel flag and response
 * reference. It then clears the surrounding input, starts the host typewriter under the returned
 * id, and queues a BanghuifuRequestTask whose BanghuifuResultHandler keeps the unstripped label.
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
import unnamed.BanghuifuDataSource
import unnamed.BanghuifuDataSourceWrapper
import unnamed.FeedbackStyle
import unnamed.GridLayoutAdapter
import unnamed.ImeSystemHelper
import unnamed.KeyFeedback
import unnamed.MenuMode

class BanghuifuClickListener(val layout: BanghuifuGridLayout, val context: Context) : View.OnClickListener {
    override fun onClick(v: View) {
        v.alpha = 0.5f
        KeyFeedback.playSound(FeedbackStyle.Standard)
        KeyFeedback.playHaptic(v)
        // Sound and haptics play before any guard, so even a tap that is ignored gives feedback.
        Handler().postDelayed(ViewAlphaResetTask(v), 100)

        val b = v as DefaultBtn

        // The panel actions are checked before the loading guard, so "sort" and "market" still
        // work while a request is running.
        if ("sort" == b.panelAction) {
            layout.host.switchSkbMenuMode(MenuMode.Renshepaixu, "")
            return
        }

        if ("market" == b.panelAction) {
            layout.host.switchSkbMenuMode(MenuMode.Market, "")
            return
        } else {
            // A button that is not "market" stops here when enabled is true. Only disabled buttons
            // go on to request a reply.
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
        var labelTextValue = b.label.text.toString()
        // 移除基本多文种平面以外的字符（如表情符号），获取纯文本标签
        var labelText = labelTextValue.replace("[^\\u0000-\\uFFFF]".toRegex(), "")
        // 更新标签显示
        b.label.text = labelText
        // 显示加载图标
        b.icon.visibility = View.VISIBLE


        // 创建取消标志和响应对象的原子引用
        val cancelled: AtomicBoolean = AtomicBoolean(false)
        // Each tap gets a fresh flag and reference. Because of this, cancelling one request cannot
        // set the flag of a later one.
        val responseRef: AtomicReference<Any?> = AtomicReference()

        // 构建新的连接对象并获取取消操作ID
        val cancelActionId: Long =
            layout.host.registerCancelAction(
                CancelConnectionTask2(
                    cancelled,
                    responseRef
                )
            )

        // 清除可能存在的周围输入内容
        if (layout.loadAiCallback != null) {
            // The casts expect loadAiCallback to be a GridLayoutAdapter and its pager's dataSource
            // a BanghuifuDataSourceWrapper. Other types throw before the try.
            val dataSourceWrapper: BanghuifuDataSource? =
                (layout.loadAiCallback as GridLayoutAdapter).pager.dataSource
            if (dataSourceWrapper != null) {
                val dataSource: BanghuifuDataSourceWrapper = dataSourceWrapper as BanghuifuDataSourceWrapper
                try {
                    // Clearing the input is best effort. An exception is printed and the
                    // typewriter and request still start.
                    dataSource.source.host.clearSurroundingInput()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }


        // 启动打字机效果
        layout.host.startTypewriter(cancelActionId)


        // 创建结果处理器
        val resultHandler = BanghuifuResultHandler(
            layout,
            b,
            labelTextValue,
            cancelled,
            cancelActionId
        )

        // 在线程池中执行请求
        val executor = BanghuifuRequestTask(layout,resultHandler,labelText,b,responseRef,cancelled,cancelActionId)
        // The typewriter, the handler and the task all carry cancelActionId, so they belong to the
        // one cancel action registered above.
        AsyncExecutor.executor.execute(executor)
    }
}
