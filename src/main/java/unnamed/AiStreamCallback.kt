/*
 * Receives streamed AI events for one request and routes them either to the chat panel or to the
 * responseSink view, depending on dialogMode. Each callback first checks that it still belongs to
 * the panel's current request and returns silently otherwise. Stream events and HTTP errors are
 * matched against draftVersion. Response errors, failures and completion are matched against
 * requestCounter3 and clear activeRequest. Terminal event paths end with clearReplyRequest and
 * onDelayedHide, while the transport callbacks end with updateComposerChrome.
 */
package unnamed

import android.os.SystemClock
import com.alibaba.fastjson.JSONObject
import com.solravex.imemodule.application.ImeSdkApplication

internal class AiStreamCallback(
    private val chatPanel: InputView,
    private val sequence: Long,
    private val requestId: String,
    private val dialogMode: Boolean,
    private val responseSink: AiPanelView
) : StreamListener {

    override fun onEvent(
        payload: JSONObject,
        event: String
    ) {
        // Drops the event if the expert feature is off, the draft has changed since this request
        // started, or the payload's request_id belongs to another request.
        if (!chatPanel.isAiExpertEnabled || sequence != chatPanel.draftVersion || payload.getString("request_id") != requestId) {
            return
        }
        when (event) {
            "request_done" -> {
                val content = payload.getString("content") ?: ""
                val reasoning = payload.getString("reasoning") ?: ""
                // The user turn is taken from the live expertDraft, so it must be recorded before
                // applyDraft("") clears the draft. Blank replies never enter the history.
                if (chatPanel.getCurrentMode().keepsHistory && content.isNotBlank()) {
                    chatPanel.messageHistory.add(AiConversationMessage("user", chatPanel.expertDraft))
                    chatPanel.messageHistory.add(AiConversationMessage("assistant", content))
                    chatPanel.trimMessageHistory()
                    chatPanel.applyDraft("")
                }
                // Only BLESSING personas parse selectable choices from the final payload. Every
                // other mode gets an empty list, so it falls through to showResult.
                val choices = if (chatPanel.getCurrentMode().personaKind == PersonaKind.BLESSING) {
                    ChoiceParser.parseChoices(payload)
                } else emptyList()
                // In dialog mode, any parsed choices are ignored. The panel gets either a fallback
                // notice for blank content or the forwarded content, then the handler returns
                // before the view-based branches.
                if (dialogMode) {
                    chatPanel.clearReplyRequest()
                    if (content.isBlank()) {
                        chatPanel.applyPanelText(responseSink, "没有收到有效内容，请换个人设重试")
                    } else {
                        chatPanel.forwardExpertRequest(requestId, sequence, content, responseSink)
                    }
                    chatPanel.onDelayedHide()
                    return
                }
                if (choices.isNotEmpty()) {
                    responseSink.setOptions(choices)
                } else if (chatPanel.getCurrentMode().personaKind == PersonaKind.BLESSING && content.isBlank()) {
                    responseSink.showErrorMessage("没有收到有效祝福语，请重试")
                } else {
                    responseSink.showResult(content, reasoning)
                }
                chatPanel.clearReplyRequest()
                chatPanel.onDelayedHide()
            }
            "request_error" -> {
                chatPanel.clearReplyRequest()
                if ((payload.getString("code") ?: "") == "BUSY") {
                    // Clamps the server's retry delay to 1..5 seconds. For example, a retry_after
                    // of 9 becomes 5.
                    val delaySeconds = payload.getIntValue("retry_after").coerceIn(1, 5)
                    // Pushes latestSeq to an uptime timestamp after the wait plus a 300 ms margin.
                    // For example, a delay of 5 gives now + 5300 ms. maxOf keeps any later value
                    // already set.
                    chatPanel.latestSeq = maxOf(chatPanel.latestSeq, SystemClock.uptimeMillis() + delaySeconds * 1_000L + 300L)
                    val busyMessage = payload.getString("message").orEmpty().ifBlank { "请${delaySeconds}秒后重新生成" }
                    if (dialogMode) {
                        chatPanel.applyPanelText(responseSink, busyMessage)
                    } else {
                        responseSink.showRegenerating(delaySeconds, busyMessage)
                    }
                    chatPanel.onDelayedHide()
                } else {
                    val message = payload.getString("message").orEmpty().ifBlank { "生成失败，请重试" }
                    if (dialogMode) {
                        chatPanel.applyPanelText(responseSink, message)
                    } else {
                        responseSink.showErrorMessage(message)
                    }
                    chatPanel.onDelayedHide()
                }
            }
            "quota_exceeded" -> {
                chatPanel.clearReplyRequest()
                val message = payload.getString("message").orEmpty().ifBlank { "今日体验次数已用完，开通会员可继续使用" }
                if (dialogMode) {
                    chatPanel.applyPanelText(responseSink, message)
                } else {
                    responseSink.showAssistantMessage(message)
                }
                chatPanel.onDelayedHide()
            }
            "content_delta" -> {
                // Dialog mode feeds each text chunk to onStreamStarted. In view mode, BLESSING
                // chunks are skipped because that mode shows choices parsed from the final payload
                // instead.
                if (dialogMode) {
                    chatPanel.onStreamStarted(requestId, sequence, payload.getString("text").orEmpty())
                } else if (chatPanel.getCurrentMode().personaKind != PersonaKind.BLESSING) {
                    responseSink.appendDelta(payload.getString("text").orEmpty())
                }
            }
            "reasoning_delta" -> if (!dialogMode) responseSink.appendDeltaText(payload.getString("text").orEmpty())
        }
    }

    override fun onResponseError(
        code: Int,
        message: String
    ) {
        if (sequence != chatPanel.requestCounter3) {
            return
        }
        // Nulling activeRequest marks the request as finished, which makes a later onComplete for
        // it return early.
        chatPanel.activeRequest = null
        // These codes are handled as quota exhaustion. They get the quota fallback text and,
        // outside dialog mode, an assistant message instead of an error.
        val isQuotaExceeded = code == -10 || code == -200 || code == 522
        // Codes -100 and -10000 always produce the re-login text and ignore the server message.
        val text = if (code == -100 || code == -10000) {
            "登录已失效，请打开App重新登录"
        } else if (isQuotaExceeded) {
            message.ifBlank { "今日体验次数已用完，开通会员可继续使用全部AI工具" }
        } else {
            message.ifBlank { "AI服务响应异常，请稍后重试" }
        }
        if (dialogMode) {
            chatPanel.onRequestFailed(responseSink, text)
        } else if (isQuotaExceeded) {
            responseSink.showAssistantMessage(text)
        } else {
            responseSink.showErrorMessage(text)
        }
        chatPanel.updateComposerChrome()
    }

    override fun onFailure(message: String) {
        if (sequence != chatPanel.requestCounter3) {
            return
        }
        chatPanel.activeRequest = null
        val initData = ImeSdkApplication.getInitData()
        // The wording depends on whether a stream URL can be resolved from the init data. If it
        // resolves, a network failure is reported. If not, the service is reported as unavailable.
        val text = if (UrlUtils.resolveUrl(initData, initData.getString("ai_expert_url") ?: "", "/Api/AiTool/ai_expert_stream") != null) {
            "网络连接失败，请稍后重试"
        } else {
            "AI服务暂不可用，请打开App后重试"
        }
        if (dialogMode) {
            chatPanel.onRequestFailed(responseSink, text)
        } else {
            responseSink.showErrorMessage(text)
        }
        chatPanel.updateComposerChrome()
    }

    override fun onComplete() {
        // Only acts when activeRequest is still set. A completion arriving after onResponseError
        // or onFailure has nulled it therefore shows nothing.
        if (sequence != chatPanel.requestCounter3 || chatPanel.activeRequest == null) {
            return
        }
        chatPanel.activeRequest = null
        if (dialogMode) {
            chatPanel.onRequestFailed(responseSink, "AI服务未返回有效结果，请稍后重试")
        } else {
            responseSink.showErrorMessage("AI服务未返回有效结果，请稍后重试")
        }
        chatPanel.updateComposerChrome()
    }

    override fun onHttpError(
        httpCode: Int,
        message: String
    ) {
        if (sequence != chatPanel.draftVersion) {
            return
        }
        chatPanel.clearReplyRequest()
        // 519 maps to the re-login text and 522 to the quota text. Any other code is embedded in a
        // generic network message, for example "网络异常(500)".
        val errorMessage = when (httpCode) {
            519 -> "登录已失效，请打开App重新登录"
            522 -> "今日体验次数已用完，开通会员可继续使用全部AI工具"
            else -> "网络异常($httpCode)，请重试"
        }
        if (dialogMode) {
            chatPanel.applyPanelText(responseSink, errorMessage)
        } else if (httpCode == 522) {
            responseSink.showAssistantMessage(errorMessage)
        } else {
            responseSink.showErrorMessage(errorMessage)
        }
        chatPanel.onDelayedHide()
    }
}
