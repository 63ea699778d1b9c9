/*
 * Exposes the keyboard's native features to the script layer as module methods: setup, overlay
 * permission, system settings screens, keyboard and notification status checks, and a one-shot
 * read of stored events. init must run first: it saves the script callback, caches the context and
 * activity in static fields, starts the SDK and builds the floating keyboard and screenshot float.
 * Most later methods use those statics or the floating keyboard and are no-ops or fail without
 * them. Results go back either through return values, through the callback saved by init (kept
 * alive so it can fire many times), or through per-call callbacks.
 */
package com.belvora.keyboard;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSONObject;
import com.solravex.imemodule.application.ImeHostInitCoordinator;
import com.solravex.imemodule.application.ImeSdkApplication;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;

import unnamed.HostEventUtils;
import unnamed.ImeSystemHelper;
import unnamed.NotificationUtils;

public class Main extends WXModule {

    /**
     * Static, so every module instance and caller shares the one activity and context last stored
     * by init, init_member, checkPermission or the requestPermission fallback.
     */
    public static Activity Mainactivity;
    public static Context mContext;

    private static final String TAG = "BelvoraMain";
    /**
     * Stays null until init succeeds in creating it; showBig and show check for null, while login
     * and close call it directly.
     */
    private FloatKeyboard floatKeyboard = null;
    /**
     * Script callback saved by init; sendEvent and onActivityResult deliver through it and keep it
     * alive.
     */
    private JSCallback Callback;
    int mScreenHeight;
    int mScreenWidth;

    @JSMethod(uiThread = true)
    public void init(JSONObject mdata, JSCallback callback) {
        try {
            ImeSystemHelper.callback = callback;
            mContext = mWXSDKInstance.getContext();
            Mainactivity = (Activity) mWXSDKInstance.getContext();
            Callback = callback;
            if (mdata == null) mdata = new JSONObject();
            String initSdkOptionsJson = "{}";
            if (mdata != null) {
                try {
                    initSdkOptionsJson = mdata.toJSONString();
                } catch (Throwable e) {
                    Log.e(TAG, "serialize init options failed", e);
                }
            }

            // get doc path
            android.net.Uri wxUri = android.net.Uri.parse("/");
            // Maps "/" to the app's file path, which is cached for the screen capture.
            android.net.Uri targetUri = mUniSDKInstance.rewriteUri(wxUri, "file");
            String docPath = targetUri.getPath();

            Log.e("AAA",targetUri.getPath());
            HostEventUtils.saveDocPathToCache(mContext, docPath);
            ImeSystemHelper.callback = callback;

            // The SDK application object gets the script callback and SDK instance before it is
            // submitted, so the coordinator sees both from the start.
            ImeSdkApplication app = ImeSdkApplication.prepareForImeService(mContext);
            app.setUniAppCallback(callback);
            app.setUniSDKInstance(mUniSDKInstance);
            com.solravex.imemodule.application.ImeHostInitCoordinator.submit(
                    mContext.getApplicationContext(), initSdkOptionsJson, app);

            // 每个子功能独立 try/catch，单个初始化失败仅记录日志。
            try {
                floatKeyboard = FloatKeyboard.getInstance(mContext, Callback);
                floatKeyboard.updateContent(mContext);
                floatKeyboard.init(mdata);
            } catch (Throwable t) {
                Log.e(TAG, "initialize float keyboard failed", t);
            }

            try {
                ShituFloat.getInstance(mContext, Callback).init(mdata);
            } catch (Throwable t) {
                Log.e(TAG, "initialize screenshot float failed", t);
            }

            // Reports success even when the floating keyboard or screenshot float failed, because
            // those failures are caught and only logged; only a failure earlier in setup reports
            // -1 with the exception message.
            sendEvent("init", 0, "success");
        } catch (Exception e) {
            sendEvent("init", -1, e.getMessage());
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void init_member(JSONObject mdata, JSCallback  jsCallback){
        String jsonString = mdata.toJSONString();
        // 实例化SharedPreferences对象（参数１：存储文件名字；参数２：模式；）
        SharedPreferences sharedPreferences = mUniSDKInstance.getContext().getSharedPreferences("data",
                Context.MODE_PRIVATE);

        // 实例化SharedPreferences.Editor对象
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // 用putString的方法保存数据
        editor.putString("member_config", jsonString);
        // 提交当前数据
        editor.commit();
        mContext = mWXSDKInstance.getContext();
        Mainactivity = (Activity) mWXSDKInstance.getContext();
        // The result is reported through ImeSystemHelper, not through the jsCallback passed in.
        ImeSystemHelper.sendEvent(0, System.currentTimeMillis(), "init_member", "success");
    }

    /**
     * Wraps a result as {code, type, msg} and sends it through the callback saved by init; before
     * init that callback is null and the event is only logged.
     */
    public void sendEvent(String type, int code, String msg) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("type", type);
        result.put("msg", msg);
        detailData(Callback, true, result);


    }

    /**
     * With callbackMul true the callback stays usable for later events; with false it is invoked
     * once as a single reply. A null callback logs and drops the data.
     */
    public static void detailData(JSCallback cb, boolean callbackMul, JSONObject data) {
        if (cb == null) {
            Log.e("#####", "error: callback is null ");
            return;
        }
        Log.e("#####", data.toJSONString() + " ");
        if (callbackMul)
            cb.invokeAndKeepAlive(data);
        else
            cb.invoke(data);
    }

    @JSMethod(uiThread = false)
    public boolean showBig() {
        // 未初始化时尝试延迟初始化
        if (floatKeyboard == null) return false;
        // Lazy setup uses the no-argument init; if the keyboard still reports uninitialized
        // afterwards the call returns false without showing anything.
        if (!floatKeyboard.isInitialized()) {
            floatKeyboard.init();
        }
        if (!floatKeyboard.isInitialized()) return false;
        floatKeyboard.showBig();
        return true;
    }

    @JSMethod(uiThread = false)
    public boolean checkPermission() {
        // Refreshes the cached context and activity before the check, so this call alone is enough
        // to set them.
        mContext = mWXSDKInstance.getContext();
        Mainactivity = (Activity) mWXSDKInstance.getContext();

        if (hasOverlayPermission(Mainactivity)) {
            return true;
        } else {
            return false;
        }
    }

    @JSMethod(uiThread = true)
    public void requestPermission(JSCallback callback) {
        try {
            // First tries the system settings host with the overlay detail page for this package;
            // if starting it throws, including when Mainactivity is still null, the catch
            // refreshes the activity and opens the standard overlay permission screen instead.
            Intent intents = new Intent("android.intent.action.MAIN");
            intents.setComponent(new ComponentName("com.android.settings",
                    "com.android.settings.SubSettings"));
            intents.putExtra(":settings:show_fragment",
                    "com.android.settings.applications.appinfo.DrawOverlayDetails");
            intents.putExtra(":settings:show_fragment_as_subsetting", true);

            Bundle args = new Bundle();
            args.putString("package", Mainactivity.getPackageName());
            intents.putExtra(":settings:show_fragment_args", args);

            intents.putExtra(":settings:show_fragment_title", "悬浮窗权限");
            // Request code 123 is the value onActivityResult matches to report the outcome.
            Mainactivity.startActivityForResult(intents, 123);
        } catch (Exception e) {
            mContext = mWXSDKInstance.getContext();
            Mainactivity = (Activity) mWXSDKInstance.getContext();
            Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            i.setData(Uri.parse("package:" + Mainactivity.getPackageName()));
            Mainactivity.startActivityForResult(i, 123);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the callback saved by init, which is kept alive for later events.
        if (requestCode == 123) {
            if (hasOverlayPermission(Mainactivity)) {
                JSONObject result = new JSONObject();
                result.put("Permission", true);
                detailData(Callback, true, result);
            } else {
                JSONObject result = new JSONObject();
                result.put("Permission", false);
                detailData(Callback, true, result);
            }
        }
    }

    public boolean hasOverlayPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    @JSMethod(uiThread = true)
    public void show(JSONObject mdata, JSCallback jsCallback) {
        // 未初始化时尝试延迟初始化
        if (floatKeyboard == null) return;
        // The content is refreshed on every call, before the initialization check, so it is
        // updated even when nothing is shown.
        floatKeyboard.updateContent(mContext);
        if (!floatKeyboard.isInitialized()) {
            floatKeyboard.init();
        }
        if (!floatKeyboard.isInitialized()) return;
        floatKeyboard.showIfNeeded();
    }

    @UniJSMethod(uiThread = false)
    public JSONObject getBackAppData(JSONObject data) {
        // Picks a context from the Weex instance, then the uni instance, then the static one; with
        // none of them the reply is an all-zero/empty record and storage is not touched.
        Context context = null;
        if (mWXSDKInstance != null) {
            context = mWXSDKInstance.getContext();
        } else if (mUniSDKInstance != null) {
            context = mUniSDKInstance.getContext();
        } else {
            context = mContext;
        }

        JSONObject result = new JSONObject();
        if (context == null) {
            result.put("code", 0);
            result.put("type", "");
            result.put("msg", "");
            result.put("timestamp", 0);
            return result;
        }

        // The "backAppTime" preferences are opened on the application context when one is
        // available.
        Context appContext = context.getApplicationContext();
        if (appContext != null) {
            context = appContext;
        }
        SharedPreferences sp = context.getSharedPreferences("backAppTime", Context.MODE_PRIVATE);
        long time = sp.getLong("timestamp", 0);
        String type = sp.getString("type", "");
        int code = sp.getInt("code", 0);
        String msg = sp.getString("msg", "");
        result.put("code", code);
        result.put("type", type);
        result.put("msg", msg);
        result.put("timestamp", time);

        // Clear after read to avoid duplicate replays.
        SharedPreferences.Editor editor = sp.edit();
        // The values written back equal the read defaults, so a cleared store and a store that was
        // never written return the same record.
        editor.putString("type", "");
        editor.putInt("code", 0);
        editor.putString("msg", "");
        editor.putLong("timestamp", 0);
        editor.commit();
        // The floating keyboard's content is refreshed with the same context after the stored
        // event is consumed.
        if (floatKeyboard != null) {
            floatKeyboard.updateContent(context);
        }
        return result;
    }

    @JSMethod(uiThread = true)
    public void login(String loginData) {
        // Needs init to have created the floating keyboard; there is no null check here.
        floatKeyboard.login(loginData);

    }

    @JSMethod(uiThread = true)
    public void close() {
        // Needs init to have created the floating keyboard; there is no null check here.
        floatKeyboard.close();
    }

    @UniJSMethod()
    public void openInputSetting() {
        Context context = mUniSDKInstance.getContext();
        try {
            // Same two-step approach as the overlay request: the keyboard list page in the
            // settings host first, and the generic input method settings screen if that launch
            // throws.
            Intent intents = new Intent("android.intent.action.MAIN");
            intents.setComponent(new ComponentName("com.android.settings",
                    "com.android.settings.SubSettings"));
            intents.putExtra(":settings:show_fragment",
                    "com.android.settings.inputmethod.AvailableVirtualKeyboardFragment");
            intents.putExtra(":settings:show_fragment_as_subsetting", true);

            context.startActivity(intents);

        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
            context.startActivity(intent);
        }

    }

    @UniJSMethod()
    public void openAppSetting() {
        // Opens the system detail page for this app's package through the cached activity, so init
        // or another call must have set Mainactivity first.
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", Mainactivity.getPackageName(), null));
        Mainactivity.startActivity(intent);
    }

    @UniJSMethod()
    public void openKeyboardSetting() {
        Context context = mUniSDKInstance.getContext();
        try {
            // Opens the same keyboard list page as openInputSetting, with the same fallback.
            Intent intents = new Intent("android.intent.action.MAIN");
            intents.setComponent(new ComponentName("com.android.settings", "com.android.settings.SubSettings"));
            intents.putExtra(":settings:show_fragment", "com.android.settings.inputmethod.AvailableVirtualKeyboardFragment");
            intents.putExtra(":settings:show_fragment_as_subsetting", true);
            context.startActivity(intents);

        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
            context.startActivity(intent);
        }

    }

    @UniJSMethod
    public void selectKeyboard() {
        // Shows the system input method picker using the static context, so init must have run
        // first.
        InputMethodManager im = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showInputMethodPicker();
    }

    @UniJSMethod
    public boolean isOpenKeyboard() {
        InputMethodManager inputMethodManeger = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns true on the first enabled input method whose package equals this app's package;
        // an empty list gives false.
        List<InputMethodInfo> inputMethodList = inputMethodManeger.getEnabledInputMethodList();
        String packageName = mContext.getPackageName();
        for (InputMethodInfo inputMethod : inputMethodList) {
            if (inputMethod.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    @UniJSMethod
    public void isOpen(UniJSCallback callback) {
        // On an exception the callback gets false.
        try {
            boolean isenable = this.isOpenKeyboard();
            if (callback != null) {
                callback.invoke(isenable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.invoke(false);
            }
        }
    }

    @UniJSMethod
    public void isNotifyEnabled(UniJSCallback callback) {
        // Any exception from the check leaves the answer false; the callback must not be null.
        org.json.JSONObject result = new org.json.JSONObject();
        boolean isenable = false;
        try {
            isenable = NotificationUtils.isNotificationsEnabled(mContext);
        } catch (Exception e) {
        }

        callback.invoke(isenable);

    }

    @UniJSMethod
    public void openNoticeSetting(UniJSCallback callback) {
        try {
            // The callback always receives true, whether or not the settings screen opened.
            NotificationUtils.openNoticeSetting(mContext);
        } catch (Exception exception) {
        }
        callback.invoke(true);

    }

    @UniJSMethod
    public boolean isHyper() {
        // The incremental-version check runs only for one manufacturer value (compared ignoring
        // case); every other device gets false.
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return HostEventUtils.isHyperOSByIncremental();
        }
        return false;
    }

    @UniJSMethod(uiThread = false)
    public void openMiPrivacySafe() {
        // Delegates with the static context, so it depends on an earlier call having set mContext.
        HostEventUtils.openMiPrivacySafe(mContext);
    }

    @UniJSMethod(uiThread = false)
    public void openMiPrivacySafe2() {
        // Same dependency on the static context as openMiPrivacySafe.
        HostEventUtils.openMiPrivacySafe2(mContext);
    }

    @UniJSMethod(uiThread = false)
    public boolean isKeyboardSelected() {
        try {
            // Any exception from the check is printed and turned into false.
            return HostEventUtils.isKeyboardEnabledAndSelected(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    @UniJSMethod(uiThread = false)
    public boolean hasScreenPrivacy() {
        // Uses the uni instance's context rather than the cached static one.
        return ImeSystemHelper.hasScreenShareProtection(mUniSDKInstance.getContext());
    }

    @UniJSMethod(uiThread = false)
    public void openPrivacySafe() {
        // Uses the uni instance's context rather than the cached static one.
        ImeSystemHelper.openScreenShareSettings(mUniSDKInstance.getContext());
    }

}
