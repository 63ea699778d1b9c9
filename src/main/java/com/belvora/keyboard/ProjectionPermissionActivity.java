package com.belvora.keyboard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.lzf.easyfloat.EasyFloat;
import com.solravex.imemodule.capture.ScreenCaptureService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ProjectionPermissionActivity extends Activity {

    private final static int SCREEN_CAPTURE_REQUEST_CODE = 1000;
    private static Context mContent;
    private MediaProjectionManager projectionManager;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent intent =  null;
        // On API 34 and up, capture is requested for the default display through
        // MediaProjectionConfig, looked up by reflection. Any reflection failure falls back to the
        // plain capture intent.
        if (Build.VERSION.SDK_INT >= 34) {
            // Request capture of the default display through reflection on newer platforms
            try {
                Class<?> projectionConfigClass = Class.forName("android.media.projection.MediaProjectionConfig");
                // createConfigForDefaultDisplay is static, so it is invoked with a null receiver.
                Object configForDefaultDisplay = projectionConfigClass.getMethod("createConfigForDefaultDisplay").invoke(null);
                Method createIntentMethod = projectionManager.getClass().getMethod("createScreenCaptureIntent", projectionConfigClass);
                intent = (Intent) createIntentMethod.invoke(projectionManager, configForDefaultDisplay);
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                Log.e("createIntentMethod", "调用失败: " + e.getMessage());
                intent = projectionManager.createScreenCaptureIntent();;
            }
        }else{
            intent = projectionManager.createScreenCaptureIntent();
        }

        // The request code must equal SCREEN_CAPTURE_REQUEST_CODE, or onActivityResult treats the
        // result as a refusal.
        startActivityForResult(intent, SCREEN_CAPTURE_REQUEST_CODE);
        mContent = this.getApplicationContext();
        // The action is prefixed with the package name. This activity sends the same action itself
        // when capture is refused.
        String b_name = mContent.getPackageName() + ".ACTION_CAPTURE_STOPPED";
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast with this action closes the activity.
                if (b_name.equals(intent.getAction())) {
                    Log.d("BroadcastReceiver", b_name + " receiver....");
                    finish();
                }
            }
        };
        IntentFilter filter = new IntentFilter(b_name);
        try {
            registerReceiver(receiver, filter);
        }catch (Exception e){}
    }
    private void startProjection() {
        Intent captureIntent = projectionManager.createScreenCaptureIntent();
        startActivityForResult(captureIntent, 1000);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SCREEN_CAPTURE_REQUEST","requestCode"+SCREEN_CAPTURE_REQUEST_CODE);
        Log.d("SCREEN_CAPTURE_REQUEST RESULTCODE","RESULTCODE"+resultCode);
        if (requestCode == SCREEN_CAPTURE_REQUEST_CODE){
            // On refusal, the stop broadcast is sent and the floating window "belvora_float1" is
            // shown again. Failures of either are swallowed.
            if (resultCode == Activity.RESULT_CANCELED) {
                // 用户拒绝了权限申请，此时应该告知用户并取消相关操作。
                Toast.makeText(this, "您拒绝了截屏权限申请，无法截屏。", Toast.LENGTH_SHORT).show();
                String packageName = this.getPackageName();
                Intent i = new Intent(packageName + ".ACTION_CAPTURE_STOPPED");
                Log.d(packageName, "ACTION_CAPTURE_STOPPED1");
                try{
                    sendBroadcast(i);
                }catch (Exception ex){
                }
                try {
                    EasyFloat.show("belvora_float1");
                }catch (Exception e){}
            }

            // ScreenCaptureService receives both the result code and the returned data intent as
            // extras.
            if (resultCode == RESULT_OK && data != null ){
                Intent intent = new Intent(ProjectionPermissionActivity.this, ScreenCaptureService.class);
                Log.e("resultCode",""+resultCode);
                intent.putExtra("resultCode", resultCode);
                intent.putExtra("data", data);
                finishAndRemoveTask();
                // Handler() binds to the calling thread's looper, so the service starts on that
                // thread 350 ms after the task is removed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // From API 26 (O) the service has to be started as a foreground service.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                            startForegroundService(intent);
                        }else{
                            startService(intent);
                        }
                    }
                }, 350);
            }
        }else{
            // 取消申请截屏
            Toast.makeText(this, "未获取到截屏权限", Toast.LENGTH_SHORT).show();
            // Any other request code gets the same refusal handling as a cancelled request.
            String packageName = ProjectionPermissionActivity.this.getPackageName();
            Intent i = new Intent(packageName + ".ACTION_CAPTURE_STOPPED");
            Log.d(packageName, "ACTION_CAPTURE_STOPPED1");
            try{
                sendBroadcast(i);
            }catch (Exception ex){
            }
            try {
                EasyFloat.show("belvora_float1");
            }catch (Exception e){}
        }

        // This runs for every result, including after finishAndRemoveTask.
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver!=null){
            unregisterReceiver(receiver);
        }
    }
}
