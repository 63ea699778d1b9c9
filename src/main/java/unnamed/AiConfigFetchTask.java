/*
 * Fetches an AI configuration with an HTTP POST, records the outcome in a shared ResultHolder and
 * signals a Handler with empty messages. The URL comes from ai_huashu_url or, failing that, from
 * ai_domain. The request carries token, time, key and app headers and an empty body. The status
 * code and response text are stored in the holder before each message, and the body is then parsed
 * as JSON in its own guarded block.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public final class AiConfigFetchTask implements Runnable {

    /**
     * Shared output: statusCode and response are written here before each message is sent.
     */
    public final ResultHolder holder;

    public final JSONObject config;

    public final Handler handler;

    public AiConfigFetchTask(ResultHolder resultHolder, JSONObject jSONObject, AiResultHandler aiResultHandler) {
        this.holder = resultHolder;
        this.config = jSONObject;
        this.handler = aiResultHandler;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.holder.statusCode = 200;
        String token = this.config.getString("token");
        // Cleared so the character loop appends to an empty string, not to the text of an earlier
        // run.
        this.holder.response = "";
        String salt = this.config.getString("salt");
        String url = this.config.getString("ai_huashu_url");
        if (url == null || url.trim().isEmpty()) {
            String domain = this.config.getString("ai_domain");
            if (domain == null || domain.trim().isEmpty()) {
                // 506 marks a missing address; one message is sent and no network call is made.
                this.holder.statusCode = 506;
                Message message = Message.obtain();
                this.handler.sendMessage(message);
                return;
            }
            // Trailing slashes are stripped before the path is added, so a domain of "abc//" gives
            // "abc/Api/TalkAi/ai_huashu_config".
            url = domain.replaceAll("/+$", "") + "/Api/TalkAi/ai_huashu_config";
        }
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = HttpUtil.openConnection(url);
            // Time is whole seconds since the epoch, and the key is ResultHolder.sign of that
            // string followed by the salt, e.g. sign("100s") for time 100 and salt "s".
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            String key = ResultHolder.sign(time + salt);
            httpURLConnection.setRequestProperty("token", token);
            httpURLConnection.setRequestProperty("time", time);
            httpURLConnection.setRequestProperty("key", key);
            httpURLConnection.setRequestProperty("app", "keyboard");
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(60000);
            httpURLConnection.setDoOutput(true);
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write("".getBytes("UTF-8"));
            outputStream.flush();
            outputStream.close();
            int responseCode = httpURLConnection.getResponseCode();
            this.holder.statusCode = responseCode;
            // A non-200 code stays in the holder; the handler is messaged and the task returns
            // after disconnect.
            if (responseCode != 200) {
                Message message = Message.obtain();
                this.handler.sendMessage(message);
                return;
            }
            InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            while (true) {
                // Appends one char at a time to the response until read returns -1.
                int i = bufferedReader.read();
                if (i != -1) {
                    ResultHolder resultHolder = this.holder;
                    resultHolder.response += ((char) i);
                } else {
                    // The full text is already stored when this message goes out.
                    Message message = Message.obtain();
                    this.handler.sendMessage(message);
                    bufferedReader.close();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // -1 flags a failure in connecting, sending or reading, and execution continues to the
            // parse block.
            this.holder.statusCode = -1;
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        new ArrayList<>();
        try {
            // Any parse error, such as an empty or non-JSON response, lands in the empty catch.
            JSONObject data = JSONObject.parseObject(this.holder.response).getJSONObject("data");
            JSONArray typeList = data.getJSONArray("type_list");
            for (int i2 = 0; i2 < typeList.size(); i2++) {
                JSONObject item = typeList.getJSONObject(i2);
                item.getIntValue("id");
                String title = item.getString("title");
                if (i2 > 0) {
                    title.equals("\u5168\u90e8");
                }
            }
            data.getJSONArray("item");
        } catch (Exception unused) {
            // a malformed response is ignored
        } finally {
            // Sent whenever the fetch stage did not return early, so a completed read gives the
            // handler a second message and a caught exception gives only this one.
            Message message = Message.obtain();
            this.handler.sendMessage(message);
        }
    }
}
