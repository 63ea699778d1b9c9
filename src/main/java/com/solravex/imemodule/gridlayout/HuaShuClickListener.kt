/*
 * Handles taps on a HuaShuGridLayout button by sending its emoji-free label to a background
 * request. The tap is dropped if the label is empty or a request is loading. There is no
 * panel-action or aiText check. Per tap it creates a cancel flag and an HttpURLConnection
 * reference, and the host's cancel task, the result handler and the request task share them. The
 * id from registerCancelAction also starts the typewriter, and the original label goes to the
 * handler.
 */
package com.solravex.imemodule.gridlayout

import android.os.Handler
import android.view.View
import com.solravex.imemodule.entity.DefaultBtn
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import unnamed.AsyncExecutor
import unnamed.FeedbackStyle
import unnamed.ItemsChangeHandler
import unnamed.KeyFeedback
import unnamed.GridPage
import unnamed.ListenerWrapper

class HuaShuClickListener(val layout: HuaShuGridLayout) : View.OnClickListener {
    override fun onClick(v: View) {
        v.alpha = 0.5f
        Handler().postDelayed(ViewAlphaRestoreTask(v), 100)

        // 标签为空或请求仍在执行时，忽略本次点击
        val b = v as DefaultBtn
        if((b.label.text as String).isEmpty()) return
        if(layout.loading)return

        //加个touch ，震动和声音
        KeyFeedback.playSound(FeedbackStyle.Standard)
        // Sound and haptics come only after both guards pass, so ignored taps only dim the button.
        KeyFeedback.playHaptic(v)



        // loading is set before any async work, so a second quick tap hits the guard above.
        layout.loading = true

        val labelTextValue = b.label.text.toString()
        // Java regex matches by code point, so an emoji outside the Basic Multilingual Plane is
        // removed whole: "Hi😀" becomes "Hi".
        val labelText = labelTextValue.replace("[^\\u0000-\\uFFFF]".toRegex(), "")
        b.label.text = labelText
        b.icon.visibility = View.VISIBLE


        // 创建取消标志和响应对象的原子引用
        val cx = AtomicBoolean(false)
        // This reference is typed as HttpURLConnection, and both the cancel task and the request
        // task receive it.
        val responseRef = AtomicReference<java.net.HttpURLConnection?>()

        // 构建新的连接对象并获取取消操作ID
        val connectionId: Long =
            layout.host.registerCancelAction(CancelHuaShuConnectionTask(cx, responseRef))

        //清除上屏数据
        if (layout.loadAiCallback != null) {
            // The casts require loadAiCallback to be a ListenerWrapper and the pager, when not
            // null, a GridPage. A mismatch throws outside the try.
            val dataPage: ItemsChangeHandler? = (layout.loadAiCallback as ListenerWrapper).target.pager as ItemsChangeHandler?
            if (dataPage != null) {
                val page = dataPage as GridPage
                try {
                    page.layout.host.clearSurroundingInput()
                } catch (ig: Exception) {
                    ig.printStackTrace()
                }
            }
        }

        // 启动打字机效果
        layout.host.startTypewriter(connectionId)


        // 创建结果处理器
        val resultHandler = HuaShuResultHandler(
            layout, b, labelTextValue, cx, connectionId
        )

        // 在线程池中执行请求
        val executor = HuaShuRequestTask(
            layout, resultHandler, labelText, b, responseRef, cx, connectionId
        )
        // The request is queued on AsyncExecutor's executor after the typewriter has started under
        // the same connectionId.
        AsyncExecutor.executor.execute(executor)
    }

}
