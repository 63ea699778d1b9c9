/*
 * Fetches a list of categories and items from a server, at most once while
 * MyInputMethodService.huashuTypeDataList is non-empty, and hands the result to the input method
 * service. loadData makes a main-thread Handler, then starts a worker thread that builds a signed
 * POST, reads the whole reply into content, parses it into the service's static lists and caches
 * the raw JSON in the "data" preferences. The worker and the handler share state only through the
 * content and httpCode fields. Every path on the worker ends by sending one empty message, and the
 * handler reads httpCode to decide whether to refresh the adapter.
 */
package com.belvora.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class LoadHuashu {
    /**
     * Raw response text, built up one character at a time; it is reset to "" before each request
     * so an earlier reply is not appended to.
     */
    private String content="";
    /**
     * Outcome read by the handler: the HTTP status on a completed request, 506 set locally when no
     * URL can be built, and -1 when the request or parsing throws.
     */
    private int httpCode=200;
    private Handler handler ;



    /**
     * Returns at once when the category list already holds entries, so later calls reuse the
     * loaded data and never reach the network.
     */
    public  void loadData(Context context, JSONObject mdata, HuaShuTypeButtonAdapter huashuTypeAdapter){
        if(MyInputMethodService.huashuTypeDataList.size()>0){
            return ;
        }

        // The no-argument Handler binds to the Looper of the calling thread, so loadData must run
        // on a thread that has one (normally the main thread); handleMessage and the adapter
        // refresh then run there too.
        Handler handler  = new Handler() {
            // 接收处理器线程中的消息
            @Override
            public void handleMessage(Message msg) {
                // The messages carry no payload; the outcome is read from httpCode. A failed
                // request or a response that fails to parse sets httpCode to -1, so the adapter
                // is not notified.
                if (LoadHuashu.this.httpCode == 200) {
                    // The adapter refresh is posted 200 ms after the message arrives rather than
                    // run inline.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            huashuTypeAdapter.notice();
                        }
                    }, 200);

                } else {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 200);
                }

            }
        };


        new Thread(new Runnable() {
            @Override
            public void run() {
                // Resets the status first so a -1 or 506 left from an earlier call cannot be
                // misread as this call's outcome.
                LoadHuashu.this.httpCode = 200;
                HttpURLConnection conn = null;

                try {
                    String token = mdata.getString("token");
                    LoadHuashu.this.content = "";

                    try {
                        // The request starts about 2 s after loadData returns; an interrupt here
                        // becomes a RuntimeException, which the outer catch turns into httpCode
                        // -1.
                        Thread.sleep(2000L);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }

                    String salt = mdata.getString("salt");
                    String ai_huashu_url = mdata.getString("ai_huashu_url");
                    // An explicit ai_huashu_url wins; only when it is null or blank is the URL
                    // derived from ai_domain.
                    if (ai_huashu_url == null || ai_huashu_url.trim().isEmpty()) {
                        String domain = mdata.getString("ai_domain");
                        if (domain == null || domain.trim().isEmpty()) {
                            // With neither key set, no connection is opened; the handler still
                            // gets a message and, since the code is not 200, does nothing.
                            LoadHuashu.this.httpCode = 506;
                            Message message = Message.obtain();
                            handler.sendMessage(message);
                            return;
                        }

                        // Trailing slashes are stripped before the path is added, so a domain of
                        // "d//" gives "d/Api/TalkAi/ai_huashu_config" with a single separator.
                        ai_huashu_url = domain.replaceAll("/+$", "") + "/Api/TalkAi/ai_huashu_config";
                    }

                    URL urlP = new URL(ai_huashu_url);
                    // Both branches give the same HttpURLConnection type; the https cast only
                    // checks that the scheme produced a TLS connection.
                    if (urlP.getProtocol().toLowerCase().equals("https")) {
                        conn = (HttpsURLConnection) urlP.openConnection();
                    } else {
                        conn = (HttpURLConnection)urlP.openConnection();
                    }

                    // Seconds since the epoch: 12345 ms gives "12". With salt "s", key is
                    // md5("12s"); a missing salt is concatenated as "null", giving md5("12null").
                    String time = String.valueOf(System.currentTimeMillis() / 1000L);
                    String key = LoadHuashu.md5(time + salt);
                    conn.setRequestProperty("token",token);
                    conn.setRequestProperty("time",time);
                    conn.setRequestProperty("key",key);
                    conn.setRequestProperty("app","keyboard");
                    // Token, time and key travel as headers; the POST body written below is zero
                    // bytes.
                    conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
                    conn.setRequestMethod("POST");
                    // Connecting may take up to 5 s, and each read may wait up to 60 s.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(60000);
                    // setDoOutput must come before getOutputStream; it is what lets the body be
                    // written and the request go out as a POST.
                    conn.setDoOutput(true);
                    OutputStream output = conn.getOutputStream();
                    String str = "";
                    output.write(str.getBytes("UTF-8"));
                    output.flush();
                    output.close();
                    // getResponseCode sends the request and blocks until the status line arrives.
                    LoadHuashu.this.httpCode = conn.getResponseCode();
                    // On any status other than 200 the body is not read; the finally block below
                    // still disconnects.
                    if(LoadHuashu.this.httpCode != 200) {
                        Message message = Message.obtain();
                        handler.sendMessage(message);
                        return;
                    }
                    // No charset is passed, so the platform default charset decodes the reply.
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    while(true) {
                        int ch = br.read();
                        if (ch == -1) {
                            br.close();
                            break;
                        } else {
                            LoadHuashu.this.content=LoadHuashu.this.content+(char)ch;
                        }
                    }
                } catch (Exception e){
                    // 请求失败时不解析也不保存已读取的内容
                    e.printStackTrace();
                    LoadHuashu.this.httpCode = -1;
                    Message message = Message.obtain();
                    handler.sendMessage(message);
                    return;
                }finally {
                    if(conn!=null){
                        conn.disconnect();
                        conn=null;
                    }
                }
                List<String> huashuTypeList=new ArrayList<>();
                try{
                    // A missing "data" object or "type_list" array leads to a null dereference,
                    // which the catch below treats as a parse failure.
                    JSONObject alljsonObject = JSONObject.parseObject(LoadHuashu.this.content);
                    JSONObject jsonObject = alljsonObject.getJSONObject("data");
                    JSONArray huashuClassList=jsonObject.getJSONArray("type_list");
                    // The list is only replaced once "data" and "type_list" are found. Index 0 and
                    // any "全部" entry are skipped. A null title throws and ends the loop; the list
                    // is then emptied again and nothing is saved.
                    MyInputMethodService.huashuTypeDataList =new ArrayList<>();
                    for (int i = 0; i < huashuClassList.size(); i++) {
                        JSONObject itemObj = huashuClassList.getJSONObject(i);
                        int id=itemObj.getIntValue("id");
                        String title=itemObj.getString("title");
                        if(i>0 && !title.equals("全部")){
                            MyInputMethodService.huashuTypeDataList.add(new HuaShuTypeButtonData(itemObj.getString("title"),itemObj.getIntValue("id")));
                        }
                    }
                    // The item array is replaced only after the category loop finishes; if "item"
                    // is absent the field becomes null.
                    MyInputMethodService.huashuList=jsonObject.getJSONArray("item");
                }catch (Exception e){
                    e.printStackTrace();
                    MyInputMethodService.huashuTypeDataList =new ArrayList<>();
                    LoadHuashu.this.httpCode = -1;
                    Message message = Message.obtain();
                    handler.sendMessage(message);
                    return;
                }

                // Saved only after parsing succeeded, so an empty or partial response does not
                // replace the earlier value.
                SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
                //实例化SharedPreferences.Editor对象
                SharedPreferences.Editor editor = sp.edit();
                //用putString的方法保存数据
                editor.putString("ai_huashu", LoadHuashu.this.content);
                //提交当前数据
                editor.commit();

                // Reached only after parsing and saving succeed, with httpCode still 200, so the
                // handler refreshes the adapter.
                Message message = Message.obtain();
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns lowercase hex; each of
     * the 16 digest bytes becomes two digits, so a byte of -1 gives "ff" and the result is 32
     * characters. Any exception returns "".
     */
    public static String md5(String inputStr) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(inputStr.getBytes()); // 输入md5
            byte[] bytesArray = messageDigest.digest();// 获取md5加密后字节
            StringBuilder md5code = new StringBuilder();
            for (byte b : bytesArray)
                md5code.append(String.format("%02x", b)); // 转换成16进制字符
            return md5code.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
