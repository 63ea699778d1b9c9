/*
 * Runs on the handler's thread when an AI request finishes. It restores the button's label, hides
 * its spinner, clears the grid's loading flag and releases the pending request on the host. Only a
 * request that is not cancelled and is still current goes on to read the grid's statusCode and
 * responseText. That path shows toasts and schedules OpenVipTask or LoginTask on this same
 * handler.
 */
package com.solravex.imemodule.gridlayout;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.solravex.imemodule.entity.DefaultBtn;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ImeSystemHelper;

public final class AiResponseHandler extends Handler {
    public final BangRunseGridLayout layout;
    public final DefaultBtn btn;
    public final String text;
    public final AtomicBoolean cancelled;
    public final long requestId;

    public AiResponseHandler(BangRunseGridLayout layout, DefaultBtn btn, String text,
                      AtomicBoolean cancelled, long requestId) {
        super();
        this.layout = layout;
        this.btn = btn;
        this.text = text;
        this.cancelled = cancelled;
        this.requestId = requestId;
    }

    @Override
    public final void handleMessage(Message p1) {
        btn.label.setText(text);
        btn.icon.setVisibility(View.GONE);
        layout.loading = false;
        // 仅在请求未取消且仍为当前请求时处理结果
        boolean valid = !cancelled.get() && layout.host.isCurrentRequest(requestId);
        layout.host.clearPendingRequest(requestId);
        if (!valid) return;

        if (layout.statusCode == 522) {
            ImeSystemHelper.showCustomToast(layout.host,
                    "体验次数已用完，请升级VIP享无限次数");
            postDelayed(new OpenVipTask(this), 100L);
        }

        // This check is independent of the 522 branch. A 522 reply whose text also carries either
        // login marker shows both toasts and schedules both tasks.
        if (layout.statusCode == 519
                || layout.responseText.indexOf("还未登录") >= 0
                || layout.responseText.indexOf("请重新登录App") >= 0) {
            ImeSystemHelper.showCustomToast(layout.host,
                    "您登录状态已失效，请重新登录哦");
            postDelayed(new LoginTask(this), 1000L);
        }

        int code = layout.statusCode;
        if (code != 200 && code != 522 && code != 519) {
            ImeSystemHelper.showCustomToast(layout.host,
                    "哎呀，发生了点问题，请重试一下呗");
        }
    }
}
