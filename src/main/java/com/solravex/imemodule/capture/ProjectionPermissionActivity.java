package com.solravex.imemodule.capture;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjectionConfig;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.widget.Toast;

/**
 * Shows only the system screen-capture consent screen, hands a granted consent to
 * ScreenCaptureService, then closes. The requester learns the outcome through resultReceiver,
 * tagged with requestToken.
 */
public class ProjectionPermissionActivity extends Activity {
   
    public MediaProjectionManager projectionManager;
    public ActionReceiver actionReceiver;
    public ResultReceiver resultReceiver;


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SCREEN_CAPTURE_REQUEST","requestCode1000");
        Log.d("SCREEN_CAPTURE_REQUEST RESULTCODE","RESULTCODE" + resultCode);
        // 1000 must match the request code passed to startActivityForResult in onCreate.
        if (requestCode == 1000) {
            // On refusal the requester is told, and ACTION_CAPTURE_STOPPED is broadcast so that
            // ActionReceiver finishes this activity.
            if (resultCode == RESULT_CANCELED) {
                if (resultReceiver != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("luck_ime_capture_request_token", requestToken);
                    bundle.putString("luck_ime_capture_error", "用户取消了截屏授权");
                    resultReceiver.send(RESULT_CANCELED, bundle);
                }
                Toast.makeText(this, "您拒绝了截屏权限申请，无法截屏。", Toast.LENGTH_SHORT).show();
                String stopPermission = getPackageName() + ".ACTION_CAPTURE_STOPPED";
                Intent intent = new Intent(stopPermission);
                Log.d(getPackageName(), "ACTION_CAPTURE_STOPPED1");
                try {
                    sendBroadcast(intent);
                }catch (Exception e){

                }
            }
            // Both resultCode and data are forwarded because the service builds the
            // MediaProjection from exactly this pair. The receiver and token go along only when a
            // receiver exists.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Intent serviceIntent = new Intent(this, ScreenCaptureService.class);
                    // 传递数据到服务
                    Log.e("resultCode", resultCode + "");
                    serviceIntent.putExtra("resultCode", resultCode);
                    serviceIntent.putExtra("data", data);
                    serviceIntent.putExtra("type", type);
                    if (resultReceiver != null) {
                        serviceIntent.putExtra("luck_ime_capture_receiver", resultReceiver);
                        serviceIntent.putExtra("luck_ime_capture_request_token", requestToken);
                    }

                    // This task is removed first and the service starts 150 ms later. The first
                    // captured frame is therefore taken after this activity has been told to leave
                    // the screen.
                    finishAndRemoveTask();
                    new Handler().postDelayed(new ServiceStarter(this, serviceIntent), 150);
                }
            }
        } else {
            // Any other request code is reported as a failure with result code -1.
            if (resultReceiver != null) {
                Bundle bundle = new Bundle();
                bundle.putString("luck_ime_capture_request_token", requestToken);
                bundle.putString("luck_ime_capture_error", "未获取到截屏权限");
                resultReceiver.send(-1, bundle);
            }
            Toast.makeText(this, "未获取到截屏权限", Toast.LENGTH_SHORT).show();
            String stopPermission = getPackageName() + ".ACTION_CAPTURE_STOPPED";
            Intent intent = new Intent(stopPermission);
            Log.d(getPackageName(), "ACTION_CAPTURE_STOPPED1");
            try {
                sendBroadcast(intent);
            }catch (Exception e){

            }
        }

        // Runs on every path, including after finishAndRemoveTask.
        finish();
    }

    /**
     * Both stay "" when the launching intent has no such extra.
     */
    public String type = "";
    public String requestToken = "";
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        Intent intent;
        // From API 34 the consent request is limited to the default display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            MediaProjectionConfig captureIntent = MediaProjectionConfig.createConfigForDefaultDisplay();
            intent  = projectionManager.createScreenCaptureIntent(captureIntent);
        }else {
            intent  = projectionManager.createScreenCaptureIntent();
        }

        Intent intent1= getIntent();
        if (intent1 != null) {
            // This may be null. Then no result is ever sent back, and the service falls back to
            // ImagePathNotifier.
            resultReceiver = intent1.getParcelableExtra("luck_ime_capture_receiver");
            String reqToken = intent1.getStringExtra("luck_ime_capture_request_token");
            if (reqToken != null) {
                requestToken = reqToken;
            }
            try {
                String value = intent1.getStringExtra("type");

                if (value != null){
                    System.out.println("接收到的 type 值是: " + value);
                    type = value;
                }
            }catch (Exception e){
            }
        }


        // The consent screen is launched before the stop receiver is registered.
        startActivityForResult(intent, 1000);

        // The service's onDestroy sends this same package-scoped action, so any end of the capture
        // closes this activity.
        String stopPermission = getPackageName() + ".ACTION_CAPTURE_STOPPED";
        actionReceiver = new ActionReceiver(this, stopPermission);
        IntentFilter intentFilter = new IntentFilter(stopPermission);
        try {
            registerReceiver(actionReceiver, intentFilter);
        }catch (Exception e){

        }
    }



    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
    }
}
