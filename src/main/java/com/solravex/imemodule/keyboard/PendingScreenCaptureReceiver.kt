/*
 * Receives a screen-capture result through ResultReceiver and applies it to the InputView only
 * while it still matches that view's pending capture. On a match it clears the capture token, the
 * request and the session generation before branching, so a later or repeated result is ignored.
 * Result 1 attaches the image path. An empty path, result -1 and any other code end the capture
 * and re-show the keyboard, each with its own reason string.
 */
package com.solravex.imemodule.keyboard

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import unnamed.DefaultSettings
import unnamed.ImeSystemHelper
import unnamed.InputView

/**
 * If handler is null, ResultReceiver delivers onReceiveResult on the sending thread, not on a
 * looper.
 */
class PendingScreenCaptureReceiver(
    private val requestKey: String,
    private val inputView: InputView,
    private val pendingRequest: DefaultSettings,
    handler: Handler?
) : ResultReceiver(handler) {

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        // The request is compared by identity (!==), so an equal but separate DefaultSettings
        // object does not match.
        if (requestKey != inputView.captureToken || pendingRequest !== inputView.captureRequest) {
            return
        }
        // The generation is read before it is reset to Long.MIN_VALUE, so the calls below still
        // receive this session's value.
        val sessionGeneration = inputView.sessionGeneration
        inputView.captureRequest = null
        inputView.captureToken = ""
        inputView.sessionGeneration = Long.MIN_VALUE

        // 1 表示截图成功，-1 表示截图失败，其余视为取消
        if (resultCode == 1) {
            val imagePath = resultData?.getString("luck_ime_capture_path").orEmpty()
            // orEmpty turns a missing key into "", and isNullOrBlank also rejects a path of only
            // whitespace.
            if (imagePath.isNullOrBlank()) {
                ImeSystemHelper.showCustomToast(inputView, "没有读取到截图")
                inputView.endCapture(true)
                inputView.showAfterExternalUi(sessionGeneration, "screen_capture_empty")
            } else {
                // On success, endCapture is not called here.
                inputView.attachImages(pendingRequest, listOf(imagePath), sessionGeneration)
            }
        } else if (resultCode == -1) {
            val error = resultData?.getString("luck_ime_capture_error").orEmpty()
            // ifBlank uses the default retry message when the error text is missing or blank.
            ImeSystemHelper.showCustomToast(inputView, error.ifBlank { "截图失败，请重试" })
            inputView.endCapture(true)
            inputView.showAfterExternalUi(sessionGeneration, "screen_capture_error")
        } else {
            // Any code other than 1 or -1, such as 0, is treated as a cancel.
            inputView.endCapture(true)
            inputView.showAfterExternalUi(sessionGeneration, "screen_capture_cancelled")
        }
    }
}
