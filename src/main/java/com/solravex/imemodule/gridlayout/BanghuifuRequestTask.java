/*
 * Runs one streaming AI request on a worker thread: it reads the token, salt and URL from the SDK
 * init data, posts the prompt and style as a signed form body, and appends each streamed chunk to
 * the layout's responseText while passing it to the host. The shared cancelled flag and
 * connectionRef let a cancel task stop and disconnect the request, and requestId lets the host
 * reject a superseded one. At the end, the accumulated text goes to the host's postFinalText,
 * whose callback sends the empty message that the handler reacts to.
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
import java.util.concurrent.atomic.AtomicReference;

import unnamed.AsyncExecutor;
import unnamed.HttpUtil;

public final class BanghuifuRequestTask implements Runnable {

    public final BanghuifuGridLayout layout;

    public final Handler handler;

    public final String style;

    public final DefaultBtn button;

    public final AtomicReference connectionRef;

    public final AtomicBoolean cancelled;

    public final long requestId;

    public BanghuifuRequestTask(BanghuifuGridLayout layout, BanghuifuResultHandler handler, String style, DefaultBtn button, AtomicReference connectionRef, AtomicBoolean cancelled, long requestId) {
        this.layout = layout;
        this.handler = handler;
        this.style = style;
        this.button = button;
        this.connectionRef = connectionRef;
        this.cancelled = cancelled;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        HttpURLConnection connection = null;
        // Assumed success until a failure or the real response code overwrites it; the handler
        // reads this field once the message arrives.
        this.layout.statusCode = 200;
        JSONObject initData = ImeSdkApplication.getInitData();
        // Without init data there is no token, salt or URL, so the task reports 506 and messages
        // the handler directly, bypassing postFinalText.
        if (initData == null || initData.isEmpty()) {
            this.layout.statusCode = 506;
            Message msg = Message.obtain();
            this.handler.sendMessage(msg);
            return;
        }
        String token = initData.getString("token");
        String str = this.layout.aiText;
        String str2 = this.style;
        // Cleared before streaming so text from an earlier request is not kept in the result.
        this.layout.responseText = "";
        String salt = initData.getString("salt");
        int styleId = this.button.styleId;
        int customId = this.button.customId;
        String urlText = initData.getString("key_ai_url");
        try {
            // Builds the form body, e.g. prompt "a b", style "x", styleId 3 and customId 0 give
            // prompt=a+b&style=x&style_id=3&custom_id=0; the ids are appended unencoded.
            String params = new StringBuilder().append("prompt=").append(URLEncoder.encode(str, "UTF-8")).append("&style=").append(URLEncoder.encode(str2, "UTF-8")).append("&style_id=").append(styleId).append("&custom_id=").append(customId).toString();
            connection = HttpUtil.openConnection(urlText);
            // Published before the cancel check so a cancel task running from this point can find
            // and disconnect this connection.
            this.connectionRef.set(connection);
            // Stop when cancelled or superseded by a newer request
            if (this.cancelled.get() || !this.layout.host.isCurrentRequest(this.requestId)) {
                // Returning here still runs the finally block, so postFinalText is still called
                // with the empty text.
                return;
            }
            // Unix time in whole seconds, e.g. 1234567 ms gives "1234"; the same string goes into
            // the time header and into the signature input.
            String formatTime = String.valueOf(System.currentTimeMillis() / 1000);
            // Request signature derived from the timestamp and the server-provided salt
            String apiKey = BanghuifuGridLayout.md5(formatTime + salt);
            connection.setRequestProperty("token", token);
            connection.setRequestProperty("time", formatTime);
            connection.setRequestProperty("key", apiKey);
            connection.setRequestProperty("app", "keyboard");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            os.write(params.getBytes("UTF-8"));
            os.flush();
            os.close();
            int responseCode = connection.getResponseCode();
            this.layout.statusCode = responseCode;
            // Only a 200 body is read; any other code stays in statusCode for the handler to act
            // on.
            if (responseCode == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                try {
                    // The check turns false once the request is cancelled or no longer current;
                    // each chunk is accumulated and passed to commitTextIfSession with this
                    // requestId.
                    AsyncExecutor.readStreamInChunks(reader, () -> !cancelled.get() && this.layout.host.isCurrentRequest(this.requestId), chunk -> {
                        String chunkText = chunk;
                        this.layout.responseText = this.layout.responseText + chunkText;
                        this.layout.host.commitTextIfSession(this.requestId, chunkText);
                    });
                } finally {
                    reader.close();
                }
            }
        } catch (Exception ex) {
            // A cancel task sets the flag before disconnecting, so the resulting I/O failure skips
            // the 506 status and the stack trace.
            if (!this.cancelled.get()) {
                this.layout.statusCode = 506;
                ex.printStackTrace();
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Clears the shared slot only if it still holds this connection; a cancel task may
            // already have taken it.
            this.connectionRef.compareAndSet(connection, null);
            // The handler message is sent only from the callback handed to postFinalText, so the
            // handler runs when the host invokes that callback.
            this.layout.host.postFinalText(this.requestId, this.layout.responseText, () -> this.handler.sendMessage(Message.obtain()));
        }
    }
}
