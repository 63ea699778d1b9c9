/*
 * Sends the prompt and style id as a form-encoded POST to an endpoint taken from the global init
 * data, then streams the reply text into the layout. The request carries the token, the Unix time
 * in seconds and md5(time + salt) as headers. The caller shares connectionRef and cancelled with
 * this task. The task registers its connection there, and it checks cancellation and
 * host.isCurrentRequest both before sending and while reading. The outcome goes into
 * layout.statusCode and layout.responseText, with 506 marking missing configuration or a failure.
 * Completion is signalled by an empty Message to the handler.
 */
package com.solravex.imemodule.gridlayout;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.solravex.imemodule.application.ImeSdkApplication;
import com.solravex.imemodule.entity.DefaultBtn;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AsyncExecutor;
import unnamed.InputView;
import unnamed.HttpUtil;

/**
 * 华数 API 请求任务。
 * <p>
 * 任务以流式方式将返回的文本片段直接传递给 {@link InputView}。
 * 活动连接会登记到 connectionRef 中，结束时再移除。
 */
public final class HuaShuRequestTask implements Runnable {

    public final HuaShuGridLayout layout;
    public final Handler handler;

    public final String prompt;
    public final DefaultBtn defaultBtn;

    public final java.util.concurrent.atomic.AtomicReference<HttpURLConnection> connectionRef;

    public final java.util.concurrent.atomic.AtomicBoolean cancelled;

    public final long requestId;

    public HuaShuRequestTask(HuaShuGridLayout layout, HuaShuResultHandler handler,
                      String prompt, DefaultBtn defaultBtn,
                      java.util.concurrent.atomic.AtomicReference<HttpURLConnection> connectionRef,
                      java.util.concurrent.atomic.AtomicBoolean cancelled,
                      long requestId) {
        this.layout = layout;
        this.handler = handler;
        this.prompt = prompt;
        this.defaultBtn = defaultBtn;
        this.connectionRef = connectionRef;
        this.cancelled = cancelled;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        // Starts as 200 and is overwritten by the real HTTP code, or by 506 on failure.
        layout.statusCode = 200;
        JSONObject InitData = ImeSdkApplication.getInitData();
        // 使用全局初始化数据中的token等信息作为请求参数
        //判空
        if (InitData == null || InitData.isEmpty()) {
            // These early exits come before the try block, so the completion message is sent here
            // directly and postFinalText is not called.
            layout.statusCode = 506;
            Message message1 = Message.obtain();
            handler.sendMessage(message1);
            return;
        }
        String token = InitData.getString("token");
        String userInput = prompt;
        // Cleared before the request so that chunks build up from empty, and so that a request
        // which fails or is cancelled posts an empty final text.
        layout.responseText = "";
        String salt = InitData.getString("salt");
        int styleId = defaultBtn.styleId;
        String urlStr = InitData.getString("ai_huashu_gen_url");
        if (urlStr == null || urlStr.trim().isEmpty()) {
            String aiDomain = InitData.getString("ai_domain");
            if (aiDomain == null || aiDomain.trim().isEmpty()) {
                layout.statusCode = 506;
                Message message1 = Message.obtain();
                handler.sendMessage(message1);
                return;
            }
            // Trailing slashes are stripped so that the path joins cleanly: "a.b//" becomes
            // "a.b/Api/TalkAi/ai_huashu".
            String base = aiDomain.replaceAll("/+$", "");
            urlStr = base + "/Api/TalkAi/ai_huashu";
        }

        HttpURLConnection conn = null;
        try {
            // 构建 POST 请求参数（URL 编码）
            StringBuilder postData = new StringBuilder();
            postData.append("prompt=").append(URLEncoder.encode(userInput, "UTF-8"));
            postData.append("&style=").append(URLEncoder.encode(userInput, "UTF-8"));  // style 参数固定使用 prompt 的值
            postData.append("&style_id=").append(styleId);

            // 进行网络连接
            conn = HttpUtil.openConnection(urlStr);

            // 注册活动连接
            connectionRef.set(conn);
            // 如果已取消或已不是当前请求，则立即中止
            if (cancelled.get() || !layout.host.isCurrentRequest(requestId)) {
                // The return still runs the finally block, which disconnects, clears the
                // registration and posts the final text and the completion message.
                return;
            }

            // 设置请求参数
            // 时间戳为 Unix 秒:
            // md5(time+salt)为密钥
            String time = String.valueOf(System.currentTimeMillis() / 1000L);
            // For example, 12345678 ms gives time "12345", and the key is the md5 of "12345"
            // followed by the salt.
            String key = HuaShuGridLayout.md5(time + salt);
            conn.setRequestProperty("token", token);
            conn.setRequestProperty("time", time);
            conn.setRequestProperty("key", key);
            conn.setRequestProperty("app", "keyboard");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);

            // 发送 POST 数据
            OutputStream out = conn.getOutputStream();
            out.write(postData.toString().getBytes("UTF-8"));
            out.flush();
            out.close();

            // 读取响应
            int statusCode = conn.getResponseCode();
            // A status other than 200 skips reading, so responseText stays empty but the code is
            // kept for the receiver.
            layout.statusCode = statusCode;

            if (statusCode == HttpURLConnection.HTTP_OK) {
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()))) {
                    AtomicBoolean cancel = cancelled;
                    long currentRequestId = requestId;

                    // The first lambda is the keep-going condition, which becomes false once the
                    // task is cancelled or a newer request becomes current. Each chunk is added to
                    // responseText and passed to the typewriter display with this request's id.
                    AsyncExecutor.readStreamInChunks(
                            reader,
                            () -> !cancel.get()
                                    && layout.host.isCurrentRequest(currentRequestId),
                            chunk -> {
                                layout.responseText += chunk;
                                layout.host.appendTypewriterText(currentRequestId, chunk);
                            });
                }
            }

        } catch (Exception e) {
            // An exception raised after cancellation leaves statusCode unchanged and is not
            // printed.
            if (!cancelled.get()) {
                layout.statusCode = 506;
                e.printStackTrace();
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // compareAndSet clears the slot only if it still holds this connection, so a newer
            // request's registered connection is left alone.
            connectionRef.compareAndSet(conn, null);
            // 发布最终响应文本，随后发送完成消息
            layout.host.postFinalText(requestId, layout.responseText,
                    () -> handler.sendMessage(Message.obtain()));
        }
    }
}
