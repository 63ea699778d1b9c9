package unnamed

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

/**
 * The 会聊 box's optimise request (InputView.submitInput): the answers of each persona slot go into
 * [results]. A callback of a request that a newer paste or optimise replaced, or that comes after
 * the box closed, is dropped.
 */
class PersonaStreamCallback(
    private val view: InputView,
    private val requestId: Long,
    private val results: PersonaResultsView,
) : PersonaStreamListener {
    private val current: Boolean
        get() = view.huiliaoActive && requestId == view.activeRequestId

    override fun handleEvent(payload: JSONObject, eventName: String) {
        if (!current) return
        when (eventName) {
            "content_delta" -> results.appendDelta(payload.getIntValue("slot"), payload.getString("text").orEmpty())
            "slot_done" -> results.finishSlot(payload.getIntValue("slot"), payload.getString("content").orEmpty())
            "request_done" -> if (payload.getIntValue("success_count") == 0) results.showMessage("没有收到有效内容，请重试")
            "request_error" -> results.showMessage(payload.getString("message").orEmpty().ifBlank { "生成失败，请重试" })
        }
    }

    /** 522: the free uses are spent, the host app's VIP page opens; 519: the login expired, its login opens. */
    override fun onHttpError(code: Int, message: String) {
        if (!current) return
        view.huiliaoRequest = null
        when (code) {
            522 -> {
                ImeSystemHelper.showCustomToast(view, "体验次数已用完，请升级VIP享无限次数")
                results.showMessage("体验次数已用完，请升级VIP享无限次数")
                view.postDelayed(OpenVipAction(view), 100L)
            }
            519 -> {
                ImeSystemHelper.showCustomToast(view, "您登录状态已失效，请重新登录哦")
                results.showMessage("您登录状态已失效，请重新登录哦")
                view.postDelayed(OpenLoginRef(view), 1000L)
            }
            else -> results.showMessage(
                runCatching { JSON.parseObject(message)?.getString("message") }.getOrNull()
                    .orEmpty().ifBlank { "哎呀，发生了点问题，请重试一下呗" }
            )
        }
    }

    override fun onStreamClosed() {
        if (current) view.huiliaoRequest = null
    }

    override fun onFailure(message: String) {
        if (!current) return
        view.huiliaoRequest = null
        results.showMessage("网络连接失败，请重试")
    }
}
