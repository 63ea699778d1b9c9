/*
 * Turns a finished HuaShu request into UI feedback on the Looper of the thread that created it: it
 * restores the button label, hides the icon and clears the loading flag. Then, only for a request
 * that is still current and not cancelled, it maps the layout's statusCode and responseText to
 * toasts and delayed follow-up tasks.
 */
package com.solravex.imemodule.gridlayout;

import android.os.Handler;
import android.os.Message;

import com.solravex.imemodule.entity.DefaultBtn;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ImeSystemHelper;

public final class HuaShuResultHandler extends Handler {

    public final HuaShuGridLayout layout;

    public final DefaultBtn button;

    public final String text;

    public final AtomicBoolean cancelled;

    public final long requestId;

    public HuaShuResultHandler(HuaShuGridLayout layout, DefaultBtn button, String text, AtomicBoolean cancelled, long requestId) {
        super();
        this.layout = layout;
        this.button = button;
        this.text = text;
        this.cancelled = cancelled;
        this.requestId = requestId;
    }

    @Override
    public final void handleMessage(Message msg) {
        this.button.label.setText(this.text);
        // 8 is View.GONE.
        this.button.icon.setVisibility(8);
        this.layout.loading = Boolean.FALSE;
        // Evaluated before clearPendingRequest so the check sees the host state as it was when the
        // message arrived.
        boolean activeRequest = !this.cancelled.get() && this.layout.host.isCurrentRequest(this.requestId);
        this.layout.host.clearPendingRequest(this.requestId);
        if (!activeRequest) {
            return;
        }
        // The checks are independent: 522 opens the VIP menu after 100 ms, 519 or a login phrase
        // in the text (even with status 200) opens login after 2000 ms, and any other non-200
        // code, such as 506, only shows a generic toast.
        if (this.layout.statusCode == 522) {
            ImeSystemHelper.showCustomToast(this.layout.host, "体验次数已用完，请升级VIP享无限次数");
            this.postDelayed(new HuaShuVipUpgradeTask(this), 100);
        }
        if (this.layout.statusCode == 519 || this.layout.responseText.indexOf("还未登录") >= 0 || this.layout.responseText.indexOf("请重新登录App") >= 0) {
            ImeSystemHelper.showCustomToast(this.layout.host, "您登录状态已失效，请重新登录哦");
            this.postDelayed(new HuaShuLoginPromptTask(this), 2000);
        }
        if (this.layout.statusCode != 200 && this.layout.statusCode != 522 && this.layout.statusCode != 519) {
            ImeSystemHelper.showCustomToast(this.layout.host, "哎呀，发生了点问题，请重试一下呗");
        }
    }
}
