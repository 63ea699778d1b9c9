/*
 * Exposes input method, overlay and notification calls to the uni-app JavaScript side, and stores
 * JSON option objects as text in the "data" preferences. It reports whether this package has an
 * enabled input method, opens the matching Settings pages, and shows or dismisses the floating
 * button held by the Float singleton. mContext and Mainactivity are set by init and refreshed by
 * several other calls. show reads mContext without setting it, so an earlier call such as init has
 * to fill it first. getBackAppData reads a record from the "backAppTime" preferences and then
 * clears it, so each record is returned once.
 */
package com.belvora.keyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSONObject;
import com.lzf.easyfloat.EasyFloat;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.List;

public class BelvoRaMudule extends UniModule {
    /**
     * Cast from the SDK context; if the page is not hosted in an Activity, the cast throws
     * ClassCastException.
     */
    private Activity Mainactivity;
    private JSCallback Callback;
    private Context mContext;
    private JSCallback requestCB;
    Handler handler = new Handler();
    Handler task_handler = new Handler();
    private int run_num = 0;
    private Runnable runnable = null;

    /**
     * Saves the whole options object as JSON text under "value", using commit so the write is
     * finished before the method goes on.
     */
    @UniJSMethod
    public void init(JSONObject optionsObj,JSCallback callback) {
        String jsonString = optionsObj.toJSONString();
        SharedPreferences sharedPrefs = mUniSDKInstance.getContext().getSharedPreferences("data", 0);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("value",jsonString);
        editor.commit();
        Callback = callback;
        mContext = mWXSDKInstance.getContext();
        // Resolves the root URI "/" through the SDK's "file" rewriting; the resulting path is
        // handed to ClipBoardUtil.saveDocPathToCache.
        Uri uri = Uri.parse("/");
        uri =  mUniSDKInstance.rewriteUri(uri, "file");
        String path = uri.getPath();
        Log.e("AAA", uri.getPath());

        ClipBoardUtil.saveDocPathToCache(mContext,path);

        Mainactivity = (Activity) (mWXSDKInstance.getContext());
        ClipBoardUtil.setEventCallBack(callback);

        ClipBoardUtil.sendEvent("init",0,"success",System.currentTimeMillis());

        // Creates the Float singleton on first use or replaces its stored context, so a later show
        // has a context to build the float with.
        Float.getInstance(mContext).updateContent(mContext);
    }

    /**
     * Same storage step as init but under "member_config"; unlike init it does not touch
     * ClipBoardUtil or Float.
     */
    @UniJSMethod
    public void init_member(JSONObject optionsObj,JSCallback callback) {
        String jsonString = optionsObj.toJSONString();
        SharedPreferences sharedPrefs = mUniSDKInstance.getContext().getSharedPreferences("data", 0);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("member_config",jsonString);
        editor.commit();
        Callback = callback;
        mContext = mWXSDKInstance.getContext();
        Mainactivity = (Activity) (mWXSDKInstance.getContext());
        ClipBoardUtil.sendEvent("init_member",0,"success",System.currentTimeMillis());
    }

    /**
     * Tries the Settings sub-page for available virtual keyboards by explicit component and
     * fragment extras; if that launch throws, for example because the component is missing, it
     * falls back to the generic input method settings screen.
     */
    @UniJSMethod
    public void openAppSetting() {
        Context context = mUniSDKInstance.getContext();
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.SubSettings");
            intent.setComponent(comp);
            intent.putExtra(":settings:show_fragment", "com.android.settings.inputmethod.AvailableVirtualKeyboardFragment");
            intent.putExtra(":settings:show_fragment_as_subsetting", true);
            context.startActivity(intent);

        } catch (Exception e) {
            context.startActivity(new Intent("android.settings.INPUT_METHOD_SETTINGS"));
        }

    }

    private void showHintDialog() {
        new AlertDialog.Builder(mContext)
                .setTitle("设置输入法提示")
                .setMessage("在打开的‘语言和输入法’界面中，查找‘管理输入法’等选项，然后选择我们的输入法进行设置。")
                .setPositiveButton("确定", null)
                .show();
    }

    @UniJSMethod
    public void selectKeyboard() {
        InputMethodManager imm = (InputMethodManager) mUniSDKInstance.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showInputMethodPicker();
    }


    /**
     * Matches by package name only, so any enabled input method service of this app counts; an
     * empty list gives false, and nothing is sent when callback is null.
     */
    @UniJSMethod
    public void isOpen(UniJSCallback callback) {
        List<InputMethodInfo> inputMethodList = ((InputMethodManager) mUniSDKInstance.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).getEnabledInputMethodList();
        String currentPackageName = mUniSDKInstance.getContext().getPackageName();
        boolean isKeyboardEnabled = false;
        for (InputMethodInfo inputMethod : inputMethodList) {
            if (inputMethod.getPackageName().equals(currentPackageName)) {
                isKeyboardEnabled = true;
                break;
            }
        }
        if (callback != null) {
            callback.invoke(isKeyboardEnabled);
        }
    }

    /**
     * Both routes open this package's draw-over-other-apps page with request code 123, and the
     * callback is not invoked here. If Mainactivity is still null, the resulting exception also
     * leads to the catch branch, which sets it before the public ACTION_MANAGE_OVERLAY_PERMISSION
     * intent with a package: URI is started.
     */
    @JSMethod(uiThread = true)
    public void requestPermission(JSCallback callback) {
        try {
            Intent intent = new Intent("android.intent.action.MAIN");

            ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.SubSettings");
            intent.setComponent(comp);
            intent.putExtra(":settings:show_fragment", "com.android.settings.applications.appinfo.DrawOverlayDetails");
            intent.putExtra(":settings:show_fragment_as_subsetting", true);
            Bundle bundle = new Bundle();
            bundle.putString("package", Mainactivity.getPackageName());
            intent.putExtra(":settings:show_fragment_args", bundle);
            intent.putExtra(":settings:show_fragment_title", "悬浮窗权限");
            Mainactivity.startActivityForResult(intent, 123);
        } catch (Exception e) {
            mContext = mWXSDKInstance.getContext();
            Mainactivity = (Activity) (mWXSDKInstance.getContext());
            requestCB = callback;
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + Mainactivity.getPackageName()));
            Mainactivity.startActivityForResult(intent, 123);
        }
    }

    /**
     * Runtime overlay grants exist from API 23 (M); on older versions the overlay is granted at
     * install, so true is returned.
     */
    public boolean hasOverlayPermission(Context mContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查悬浮窗权限
            return Settings.canDrawOverlays(mContext);
        }
        // 无需检查悬浮窗权限
        return true;
    }

    /**
     * Synchronous call for JS (uiThread = false); it refreshes mContext and Mainactivity as a side
     * effect before checking the current Activity.
     */
    @JSMethod(uiThread = false)
    public boolean checkPermission() {
        mContext = mWXSDKInstance.getContext();
        Mainactivity = (Activity) (mWXSDKInstance.getContext());
        if(hasOverlayPermission(Mainactivity)){
            return true;
        }else {
            return false;
        }
    }


    /**
     * Returns quietly when there is no InputMethodManager or no focused view. Otherwise it asks
     * for the input method on the focused window's token to show, then toggles soft input with
     * HIDE_NOT_ALWAYS; any exception is swallowed.
     */
    public static void showKeyBoard(Activity activity) {
        try {
            final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager == null) {
                return;
            }
            final View view = activity.getCurrentFocus();
            if (view == null) {
                return;
            }
            inputMethodManager.showSoftInputFromInputMethod(view.getWindowToken(), 0);
            inputMethodManager.toggleSoftInputFromWindow(view.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    @JSMethod(uiThread = true)
    public void close(){
        mContext = mWXSDKInstance.getContext();
        Mainactivity = (Activity) (mWXSDKInstance.getContext());
        EasyFloat.dismiss(Float.TAG);
    }

    /**
     * Both parameters are ignored. Float.show runs with whatever context mContext holds at this
     * point.
     */
    @JSMethod(uiThread = true)
    public void show(JSONObject optionsObj,JSCallback callback) {

        Float.getInstance(mContext).updateContent(mContext);
        Float.getInstance(mContext).show();
        Float.getInstance(mContext).updateContent(mContext);

    }

    /**
     * An exception from NotificationUtils is reported as false, so JS sees an error the same way
     * as disabled notifications; callback must be non-null.
     */
    @UniJSMethod
    public void isNotifyEnabled(UniJSCallback callback) {
        org.json.JSONObject jsonArray = new org.json.JSONObject();
        boolean b = false;
        try {
            b = NotificationUtils.isNotifyEnabled(mContext);
        }catch (Exception e){
        }
        callback.invoke(b);
    }

    /**
     * Reports true to JS even when opening the settings threw.
     */
    @UniJSMethod
    public void openNoticeSetting(UniJSCallback callback) {
        try {
            NotificationUtils.openNoticeSetting(mContext);
        }catch (Exception e){
        }
        callback.invoke(true);
    }

    /**
     * Returns code, type, msg and timestamp from "backAppTime", then resets them with commit. A
     * second call with no new write in between therefore returns code 0, empty type and msg, and
     * timestamp 0. The data argument is not read, and the local context shadows the field.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject getBackAppData(JSONObject data) {
        Context mContext = mWXSDKInstance.getContext();
        Float.getInstance(mContext).updateContent(mContext);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("backAppTime", 0);
        long timestamp = sharedPreferences.getLong("timestamp", 0);
        String type = sharedPreferences.getString("type","");
        int code = sharedPreferences.getInt("code",0);
        String msg = sharedPreferences.getString("msg","");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", code);
        jsonObject.put("type", type);
        jsonObject.put("msg", msg);
        jsonObject.put("timestamp", timestamp);


        SharedPreferences sharedPrefs = mContext.getSharedPreferences("backAppTime", 0);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("type","");
        editor.putInt("code",0);
        editor.putString("msg","");
        editor.putLong("timestamp", 0);
        editor.commit();
        return jsonObject;
    }

}
