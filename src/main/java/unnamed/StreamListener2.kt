/*
 * Handles the streamed callbacks of one cleanup request for a ChatController2, feeding content
 * deltas into a shared builder and the expert panel and ending the request on completion or any
 * error. Each callback first does nothing when the owner's current session no longer matches
 * requestId. Every terminal path sets the shared finished flag and clears owner.cleanupTask, so
 * onClosed reports an early end only when no terminal event came first.
 */
package unnamed

import com.alibaba.fastjson.JSONObject
import kotlin.jvm.internal.Ref

class StreamListener2(
    private val owner: ChatController2,
    private val requestId: Long,
    private val expectedRequestId: String,
    private val finished: Ref.BooleanRef,
    private val contentBuilder: StringBuilder,
    private val view: VoiceInputPanel
) : StreamListener {
    override fun onEvent(payload: JSONObject, event: String) {
        if (!ChatController2.isCurrentSession(owner, requestId)) return
        // 只处理属于当前请求的事件
        val eventRequestId = payload.getString("request_id").orEmpty()
        // An empty request_id is let through; only a non-empty id that differs is dropped.
        if (eventRequestId.isNotEmpty() && eventRequestId != expectedRequestId) return
        // Event names not listed below are ignored.
        when (event) {
            "content_delta" -> {
                val text = payload.getString("text").orEmpty()
                contentBuilder.append(text)
                ChatController2.getExpertPanel(view).appendCleanupText(text)
            }
            "request_done" -> {
                finished.element = true
                owner.cleanupTask = null
                // The server's content wins. If it is blank, the deltas collected so far are used,
                // so "" after "ab" and "c" gives "abc".
                owner.cleanupText = payload.getString("content").orEmpty().ifBlank { contentBuilder.toString() }
                if (owner.cleanupText.isNotBlank()) {
                    ChatController2.getExpertPanel(view).showCleanupResult(owner.cleanupText)
                } else {
                    ChatController2.getExpertPanel(view).showCleanupError("没有收到有效内容")
                }
            }
            "quota_exceeded", "request_error" -> {
                // Both events end the request, showing the server's message or a default.
                finished.element = true
                owner.cleanupTask = null
                ChatController2.getExpertPanel(view).showCleanupError(
                    payload.getString("message").orEmpty().ifBlank { "整理失败，请重试" }
                )
            }
        }
    }

    override fun onNetworkFailure(message: String) {
        if (!ChatController2.isCurrentSession(owner, requestId)) return
        // The incoming message is not shown; the user sees fixed text.
        finished.element = true
        owner.cleanupTask = null
        ChatController2.getExpertPanel(view).showCleanupError("网络连接失败，请重试")
    }

    override fun onServerError(code: Int, message: String) {
        if (!ChatController2.isCurrentSession(owner, requestId)) return
        finished.element = true
        owner.cleanupTask = null
        ChatController2.getExpertPanel(view).showCleanupError(
            message.ifBlank { "整理失败，请重试" }
        )
    }

    override fun onHttpError(statusCode: Int, message: String) {
        if (!ChatController2.isCurrentSession(owner, requestId)) return
        finished.element = true
        owner.cleanupTask = null
        // 519 表示登录态失效
        ChatController2.getExpertPanel(view).showCleanupError(
            if (statusCode == 519) "登录已失效，请打开App重新登录" else "整理失败，请重试"
        )
    }

    override fun onClosed() {
        // Reports a cut-short stream only if the session is still current and no terminal event
        // has set finished.
        if (ChatController2.isCurrentSession(owner, requestId) && !finished.element) {
            owner.cleanupTask = null
            ChatController2.getExpertPanel(view).showCleanupError("连接提前结束，请重试")
        }
    }
}
