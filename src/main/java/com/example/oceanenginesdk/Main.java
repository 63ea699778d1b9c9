/*
 * Exposes to uni-app JavaScript a set of methods that wrap the AppLog analytics and conversion
 * libraries: setting up and starting tracking, setting a user id, reporting register and purchase
 * events, and reading the channel, Android ID, attribution data and click id. Each method answers
 * with a JSON object holding a "code" (0 on success, negative on failure) and a "msg", either as
 * the return value or through a callback. The field mContext is written by initSdk and
 * checkDevicePermission and read by getClickId and the permission handler, so those readers need
 * one of the writers called first. getDeviceID caches the Android ID in shared preferences, and
 * both getAndroidId and getAdInfo go through it.
 */
package com.example.oceanenginesdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.BDConvertInfo;
import com.bytedance.ads.convert.hume.readapk.HumeSDK;
import com.bytedance.ads.convert.utils.ClickIdSPUtil;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.taobao.weex.common.WXModule;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class Main extends WXModule {
    /**
     * Written by initSdk and checkDevicePermission; getClickId and onRequestPermissionsResult read
     * it, and until one of the writers runs it is null.
     */
    private  Context  mContext;
    /**
     * onRequestPermissionsResult compares incoming results against this code and ignores results
     * with any other code.
     */
    private static final int REQUEST_READ_PHONE_STATE = 1;  // 权限请求码，可以自定义

    /**
     * Asks HumeSDK for the channel using the instance context; a null or empty channel both give
     * code -1, and each branch invokes the callback once.
     */
    @UniJSMethod(uiThread = false)
    public void getChannel(JSONObject options, UniJSCallback callback) {
        JSONObject json = new JSONObject();
        String channel = HumeSDK.getChannel(mWXSDKInstance.getContext());
        if(channel!=null&&!channel.isEmpty()){
            json.put("code",0);
            json.put("msg",channel);
            callback.invoke(json);
        }else {
            json.put("code",-1);
            json.put("msg","未获取到分包号");
            callback.invoke(json);
        }

    }

        /**
         * appid and channel are required and each returns code -1 before any configuration takes
         * place; isAutoStart is optional.
         */
        @UniJSMethod(uiThread = false)
    public JSONObject initSdk(JSONObject options) {
        mContext = mWXSDKInstance.getContext();

        JSONObject json = new JSONObject();

        String appid = "";
        String channel = "";
        boolean isAutoStart = false;

        try{
            appid = options.getString("appid");
            // A missing key gives null here rather than an exception, so the null is turned into
            // one to share the catch that reports the missing parameter.
            if(appid==null) throw new NullPointerException();
        }catch (Exception e){
            json.put("code",-1);
            json.put("msg","appid参数是必传项");
            return json;
        }

        try{
             channel = options.getString("channel");
             if(channel==null) throw new NullPointerException();
        }catch (Exception e){
            json.put("code",-1);
            json.put("msg","channel参数是必传项");
            return json;
        }

        try{
            // A missing key yields a null Boolean whose unboxing throws, so the empty catch leaves
            // isAutoStart false.
            isAutoStart = options.getBoolean("isAutoStart");
        }catch (Exception e){

        }


        // Every setting is applied to config before AppLog.init receives it; BDConvert is
        // initialised against the AppLog instance ahead of that init call.
        try{
            InitConfig config = new InitConfig(appid,channel);
            config.setUriConfig(0);
            config.setImeiEnable(false);
            config.setAutoTrackEnabled(false);
            config.setLogEnable(false);
            AppLog.setEncryptAndCompress(true);
            config.setEnablePlay(true);
            config.setGaidTimeOutMilliSeconds(3000);
            BDConvert.getInstance().init(mContext,AppLog.getInstance());
            config.setAutoStart(isAutoStart);
            config.setAndroidIdEnabled(true);
            config.setAutoActive(true);
            config.setOaidEnabled(true);

            AppLog.init(mContext, config);
            // With auto start off, tracking stays unstarted until JavaScript calls start.
            if(isAutoStart){
                AppLog.start();
            }
            // Here the code is the string "0", whereas most other methods put the number 0.
            json.put("code","0");
            json.put("msg","success");
            Log.e("initSdk","ok");


            // These fields are added only when nothing above throws; an exception anywhere in the
            // block overwrites code with -1 and msg with the exception message.
            String sdkVersion = AppLog.getInstance().getSdkVersion();
            String abSdkVersion = AppLog.getInstance().getAbSdkVersion();
            boolean privacyMode = AppLog.getInstance().isPrivacyMode();
            json.put("sdkVersion", sdkVersion);
            json.put("isPrivacyMode", privacyMode);
            json.put("abSdkVersion", abSdkVersion);
        }catch (Exception e){
            json.put("code",-1);
            json.put("msg",e.getMessage());
        }

        return json;
    }

     /**
      * Calls AppLog.start without checks, then reports AppLog.hasStarted so the caller can see
      * whether tracking is running; code is "0" whatever the flag says.
      */
     @UniJSMethod(uiThread = false)
    public JSONObject start(JSONObject options) {
         AppLog.start();
        boolean flag = AppLog.hasStarted();


        JSONObject json = new JSONObject();
        json.put("code","0");
        json.put("msg","success");
        json.put("hasStarted",flag);
        return json;
    }

    /**
     * Returns the ID from getDeviceID in msg with code 0, or code -1 when that lookup gives null.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject getAndroidId(JSONObject options) {
        JSONObject json = new JSONObject();
        String res  = getDeviceID(mWXSDKInstance.getContext());
        if(res!=null){
            json.put("code",0);
            json.put("msg",res);
        }else {
            json.put("code",-1);
            json.put("msg","获取安卓id失败了");
        }
        return json;
    }


    /**
     * The first successful call reads Settings.Secure.ANDROID_ID and stores it under
     * KEY_ANDROID_ID in the "cache" preferences; later calls return the stored value without
     * querying settings. A null setting is not cached, so the next call tries again, and any
     * exception also gives null.
     */
    public String getDeviceID(Context context) {
        try {
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences sp=context.getSharedPreferences("cache",0);
            String sp_id=sp.getString("KEY_ANDROID_ID",null);
            if(sp_id!=null){
                return sp_id;
            }
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if(id!=null){
                // apply writes in the background, so the ID is returned without waiting for the
                // write.
                sp.edit().putString("KEY_ANDROID_ID",id).apply();
                return id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * registerType defaults to "wechat", and the event is always reported with its success flag
     * set to true.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject onEventRegister(JSONObject options) {
        String registerType = "wechat";
        try{
            // The null check keeps the default when the key is absent instead of overwriting it
            // with null.
            if(options.getString("registerType")!=null) registerType = options.getString("registerType");
        }catch (Exception e){

        }

        JSONObject json = new JSONObject();
        try {
            GameReportHelper.onEventRegister(registerType,true);
            json.put("code",0);
            json.put("msg","success");
        }catch (Exception err){
            json.put("code",-1);
            json.put("msg",err.getMessage());
        }

        return json;
    }

    /**
     * Optional fields keep their defaults when absent; paySuccess and price are required and give
     * code -2 when missing or unusable, while an exception from the report itself gives code -1.
     */
    @UniJSMethod(uiThread = false)
    public  JSONObject onEventPurchase(JSONObject options) {

        JSONObject json = new JSONObject();

        String productType = "vip";
        try{
            if(options.getString("productType")!=null) productType = options.getString("productType");
        }catch (Exception e){

        }

        String prodcutName = "VIP会员";
        try{
            if(options.getString("prodcutName")!=null) prodcutName = options.getString("prodcutName");
        }catch (Exception e){
        }

        String prodcutID = "商品ID";
        try{
            // A number or string "prodcutId" is taken as text; a missing one keeps the default.
            if(options.get("prodcutId")!=null) prodcutID = String.valueOf(options.get("prodcutId"));
        }catch (Exception e){
        }
        int  buyNum = 1;
        try{
            // A missing or non-integer value leaves buyNum at 1: for example, null fails on
            // toString, and "2.5" fails in parseInt.
            buyNum = Integer.parseInt(options.get("buyNum").toString());
        }catch (Exception e){

        }

        String payType = "wechat";
        try{
            if(options.getString("payType")!=null) payType = options.getString("payType");
        }catch (Exception e){

        }


        String currency = "￥";
        try{
            if(options.getString("currency")!=null) currency = options.getString("currency");
        }catch (Exception e){

        }



        boolean paySuccess;
        try{
             // As with isAutoStart, a missing key makes unboxing throw, which is reported as code
             // -2.
             paySuccess = options.getBoolean("paySuccess");
        }catch (Exception e){
            json.put("code",-2);
            json.put("msg","paySuccess参数是否支付成功为必传项");
            return json;
        }


        int price;
        try {
             // Fractions are cut, so "12.9" becomes 12; null or non-numeric text returns code -2.
             price = safeObjectToInt(options.get("price"));
        }catch (Exception e){
            json.put("code",-2);
            json.put("msg","price参数支付金额是必传项");
            return json;
        }


        try {
            GameReportHelper.onEventPurchase(productType, prodcutName, prodcutID, buyNum, payType, currency, paySuccess, price);
            json.put("code",0);
            json.put("msg","success");
        }catch (Exception err){
            json.put("code",-1);
            json.put("msg",err.getMessage());
        }
        return  json;
    }


    /**
     * Null, empty and "0" are all rejected with code -1 before AppLog is called; only other
     * strings reach setUserUniqueID.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setUserUniqueID(JSONObject options) {
        JSONObject json  = new JSONObject();
        String uid = "";
        try{
            uid  = options.getString("uid");
        }catch (Exception e){
            json.put("code",-1);
            json.put("msg","uid参数是必传项");
            return json;
        }

        if(uid==null||uid.isEmpty()||"0".equals(uid)){
            json.put("code",-1);
            json.put("msg","uid参数不能为空");
            return json;
        }

        try{
            AppLog.setUserUniqueID(uid);
            json.put("code",0);
            json.put("msg","success");
        }catch (Exception e){
            json.put("code",-1);
            json.put("msg",e.getMessage());
        }

        return json;
    }


    /**
     * Builds a body from platform, android_id and package_name, POSTs it as JSON, and passes the
     * parsed reply to the callback. Each stage that can fail (serialising, the request, parsing)
     * invokes the callback once with code -1 and returns. The context here comes from
     * mUniSDKInstance rather than mWXSDKInstance.
     */
    @UniJSMethod(uiThread = false)
    public void getAdInfo(JSONObject  attr,UniJSCallback callback) {

        JSONObject json = new JSONObject();

        Context context =  mUniSDKInstance.getContext();
        String package_name = context.getPackageName();
        String att_response_text = "";
        String android_id = "";

        try{
              android_id = getDeviceID(context);
        }catch (Exception e){

        }

        try{
            // The caller's androidId is used only when the device lookup gave null or empty; for
            // example, a null lookup together with attr {"androidId":"abc"} sends "abc".
            if((android_id==null||android_id.isEmpty())&&attr.get("androidId")!=null){
                android_id = attr.getString("androidId");
            }
        }catch (Exception e){

        }

        JSONObject obj = new JSONObject();
        obj.put("platform","android");
        // When both sources fail, the null or empty value is still sent.
        obj.put("android_id", android_id);
        obj.put("package_name", package_name);

        String jsonParam = "";
        try {
            jsonParam = obj.toJSONString();
        } catch (Exception e) {
            json.put("code",-1);
            json.put("msg","请求参数格式json时发生错误"+e.getMessage());
            callback.invoke(json);
            return;
        }

        HttpURLConnection connection = null;
        try {
            URL url = new URL("https://analytics.oceanengine.com/sdk/app/attribution");
            if (url.getProtocol().toLowerCase().equals("https")) {
                HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                connection = httpsConn;
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }

            // 设置请求类型
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestMethod("POST");
            // Connecting waits at most 5 seconds and each read 15 seconds; a timeout lands in the
            // catch below as code -1.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(15000);
            // Needed before getOutputStream so the connection sends a request body.
            connection.setDoOutput(true);

            // 写入请求主体
            OutputStream os = connection.getOutputStream();
            os.write(jsonParam.getBytes("UTF-8"));
            os.flush();
            os.close();

            // 获取响应数据
            int responseCode = connection.getResponseCode();
            // For a status of 400 or above getInputStream throws, so such replies reach the catch
            // as code -1 rather than being parsed.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            int i;
            String result = "";
            // Reads one character at a time and appends it until the stream ends.
            while ((i = reader.read()) != -1) {
                char c = (char)i;
                result =result+ c;
            }
            reader.close();
            att_response_text = result;
        } catch (Exception e) {
            e.printStackTrace();
            json.put("code",-1);
            json.put("msg","请求接口时发生错误"+e.getMessage());
            callback.invoke(json);
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }


        JSONObject  result = new JSONObject();
        try{
            // A body that is not valid JSON throws here and is reported as code -1.
            result = JSONObject.parseObject(att_response_text);
        }catch (Exception error){
            error.printStackTrace();
            json.put("code",-1);
            json.put("msg","将http请求结果格式化为JSON发生错误"+error.getMessage());
            callback.invoke(json);
            return;
        }

        // The server's JSON is forwarded as is, without the code/msg wrapper that the error paths
        // use.
        callback.invoke(result);

    }

    /**
     * Only checks READ_PHONE_STATE and does not ask for it; the reply is code -1 "NO AUTH" when it
     * is not granted and 0 otherwise. It also stores the instance context in mContext.
     */
    @UniJSMethod(uiThread = false)
    public void checkDevicePermission(JSONObject options,UniJSCallback callback) {
        Context mActivity = mWXSDKInstance.getContext();
        mContext = mActivity;
        Activity activity = (Activity)mActivity;
        int permissionCheck = ContextCompat.checkSelfPermission(mActivity,  Manifest.permission.READ_PHONE_STATE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            JSONObject json = new JSONObject();
            json.put("code",-1);
            json.put("msg","NO AUTH");
            callback.invoke(json);
        }else {
            //已有权限
            JSONObject json = new JSONObject();
            json.put("code",0);
            json.put("msg","success");
            callback.invoke(json);
        }

    }

    /**
     * Only results with request code 1 are handled; a denial or an empty result array shows a
     * short toast through mContext.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限被用户授予
            } else {
                // 权限被用户拒绝
                Toast.makeText(mContext, "READ_PHONE_STATE permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }




    /**
     * Throws for null, for strings that are not numbers, and for types other than Integer, Float,
     * Double, BigDecimal or String (Long too). Fractions are cut toward zero: "12.9" gives 12 and
     * -3.7 gives -3.
     */
    public static int safeObjectToInt(Object obj) throws Exception {
        if (obj == null) {
            throw new Exception();
        }

        if (obj instanceof Integer) {
            return (Integer) obj;
        } else if (obj instanceof Float || obj instanceof Double || obj instanceof java.math.BigDecimal) {
            // Casting from double cuts toward zero, and values outside the int range clamp to its
            // bounds: 3e10 gives 2147483647.
            return (int) ((Number) obj).doubleValue();
        } else if (obj instanceof String) {
            try {
                // Whole-number text such as "12" parses here; "12.9" fails and falls through to
                // the float parse.
                return Integer.parseInt((String) obj);
            } catch (NumberFormatException e) {
                try {
                    // Float parsing also accepts exponent forms, so "1e3" gives 1000.
                    float floatValue = Float.parseFloat((String) obj);
                    return (int) floatValue;
                } catch (NumberFormatException e2) {
                    throw new Exception();
                }
            }
        } else {
            throw new Exception();
        }
    }


    /**
     * Reads the stored click data through ClickIdSPUtil with mContext; when nothing is stored it
     * returns code -1, otherwise clickId and clickIdNature with code 0.
     */
    @UniJSMethod(uiThread = false)
    public   JSONObject getClickId(JSONObject options) {

        BDConvertInfo info = ClickIdSPUtil.readClickId(mContext);

        JSONObject json = new JSONObject();

        if(info==null){
               json.put("code",-1);
               json.put("msg","BDConvertInfo null");
        }else {

            json.put("code",0);
            json.put("msg","success");
            json.put("clickId",info.clickId);
            json.put("clickIdNature",info.clickIdNature);

        }

        return  json;
    }


}
