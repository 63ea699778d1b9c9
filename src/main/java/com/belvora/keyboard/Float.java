/*
 * Holds one process-wide controller for an EasyFloat button. getInstance creates the controller
 * once, and updateContent swaps the static context that later calls use. show registers an input
 * method change receiver and builds the float from R.layout.float_custom with three click
 * handlers. The icon toggles the change_bar panel. change_input opens the system input method
 * picker and polls InputMethodManager.isActive every 500 ms. jietu_fenxi checks notification and,
 * on Xiaomi or Redmi, background popup permission, then hides the float and starts
 * ProjectionPermissionActivity; the float reappears when the package's ACTION_CAPTURE_STOPPED
 * broadcast arrives. toastX shows messages as a separate short-lived float.
 */
package com.belvora.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.anim.DefaultAnimator;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;

public class Float {
    /**
     * Tag for the button float, also used by BelvoRaMudule.close to dismiss it.
     */
    public static final String TAG = "xa_keyboard_float";
    private  final String TAG3 = "xa_keyboard_toast";
    /**
     * Bound to the looper of the thread that builds the singleton; it drives both the isActive
     * polling and the toast timeout.
     */
    public  Handler task_handler = new Handler();
    /**
     * Static, so every method, getScreenHeight included, reads the latest context stored by
     * getInstance or updateContent.
     */
    public  static Context mContext;
    private static Float instance = null;
    /**
     * Poll counter and task for the input method check; the change receiver resets both to end the
     * loop early.
     */
    public int run_num = 0;
    private Runnable runnable = null;




    private InputMethodChangeReceiver mReceiver;

    /**
     * Private so instances come only from getInstance.
     */
    private Float() {
    }

    /**
     * When the default input method changes, calls EasyFloat.update2 for the button and cancels
     * the pending isActive poll, so the loop ends as soon as a new input method is picked.
     */
    public class InputMethodChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 输入法发生变化
            String action = intent.getAction();
            Log.e("action",action);
            if (action.equals(Intent.ACTION_INPUT_METHOD_CHANGED)) {
                EasyFloat.update2(TAG);
                task_handler.removeCallbacks(runnable);
                run_num = 0;
            }
        }
    }

    /**
     * The context argument is stored only when the instance is first created and ignored
     * afterwards; callers use updateContent to replace it.
     */
    public static Float getInstance(Context context) {
        if (instance == null) {
            instance = new Float();
            mContext = context;
        }
        return instance;
    }

    /**
     * A null argument keeps the stored context rather than clearing it.
     */
    public void updateContent(Context context) {
        if(context != null){
            mContext = context;
        }
    }

    public  void show() {
        // Registered on the application context, so it outlives the Activity that called show.
        mReceiver = new InputMethodChangeReceiver();
        IntentFilter inputChangeIntentFilter = new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED);
        mContext.getApplicationContext().registerReceiver(mReceiver, inputChangeIntentFilter);



        // ShowPattern.ALL_TIME keeps the float up outside the app, setGravity places it at the end
        // edge 320 px down, and the callbacks below only log.
        EasyFloat.with(mContext)
                .setTag(TAG)
                .setAnimator(new DefaultAnimator())
                .setShowPattern(ShowPattern.ALL_TIME)
                .setSidePattern(SidePattern.RESULT_SIDE)
                .hasEditText(true)
                .registerCallbacks(new OnFloatCallbacks() {
                    @Override
                    public void createdResult(boolean b, String s, View view) {
                        Log.e("registerCallbacks", "createdResult");
                    }

                    @Override
                    public void show(View view) {
                        Log.e("registerCallbacks", "show");
                    }

                    @Override
                    public void hide(View view) {
                        Log.e("registerCallbacks", "hide");
                    }

                    @Override
                    public void dismiss() {
                        Log.e("registerCallbacks", "dismiss");
                    }

                    @Override
                    public void touchEvent(View view, MotionEvent motionEvent) {
                        Log.e("registerCallbacks", "touchEvent");
                    }

                    @Override
                    public void drag(View view, MotionEvent motionEvent) {
                        Log.e("registerCallbacks", "motionEvent");
                    }

                    @Override
                    public void dragEnd(View view) {
                        Log.e("registerCallbacks", "dragEnd");
                    }
                })
                .setLayout(R.layout.float_custom, view -> {
                    // One handler per inflated layout, used for the short delays in all three
                    // click handlers.
                    Handler handler = new Handler();

                    view.findViewById(R.id.float_icon).setOnClickListener(v -> {
                        if(view.findViewById(R.id.change_bar).getVisibility()==View.VISIBLE){
                            view.findViewById(R.id.change_bar).setVisibility(View.GONE);
                        }else{
                            view.findViewById(R.id.change_bar).setVisibility(View.VISIBLE);
                        }
                        //保证UI线程先执行完setVisibility
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EasyFloat.updateFloat(TAG);
                            }
                        }, 30);

                    });

                    view.findViewById(R.id.change_input).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // EasyFloat.update runs first; the picker opens 200 ms later.
                            EasyFloat.update(TAG);
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    imm.showInputMethodPicker();
                                }
                            }, 200);

                                // Each poll ends the loop if imm is inactive or run_num is above
                                // 10, otherwise it reposts and increments. If the manager stays
                                // active, polls see run_num 0 through 11, so twelve polls run and
                                // the last ends the loop about 6 s after the tap.
                                runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // 循环执行的任务的内容
                                        // 每隔 500 毫秒检查一次，最多重复 10 次
                                        boolean isActive = imm.isActive();
                                        Log.e("showInputMethodPicker","isActive:"+isActive);
                                        if(isActive == false ||run_num > 10){
                                            EasyFloat.update2(TAG);
                                            task_handler.removeCallbacks(this);
                                        }else{
                                            task_handler.postDelayed(runnable, 500);
                                            run_num++;
                                        }
                                    }
                                };
                                // Reset before the first post so every tap starts a fresh count.
                                run_num = 0;
                                task_handler.postDelayed(runnable, 500);

                                // Independent of the polling, update2 also runs 3 s after the tap.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EasyFloat.update2(TAG);
                                    }
                                }, 3000);


                        }
                    });

                    view.findViewById(R.id.jietu_fenxi).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (!NotificationUtils.isNotifyEnabled(mContext)) {
                                NotificationUtils.createNotification(mContext);
                            }

                            // On Xiaomi or Redmi with SDK above 30, a background popup permission
                            // reported as refused stops here: a toast is shown, the permission
                            // page is requested, and no capture is started.
                            String manufacturer = Build.MANUFACTURER;
                            if ("xiaomi".equalsIgnoreCase(manufacturer) || "redmi".equalsIgnoreCase(manufacturer)) {
                                boolean result = ClipBoardUtil.isMiuiPopupAllowed(mContext);

                                if(Build.VERSION.SDK_INT > 30 && result == false){
                                    toastX("\u8bf7\u5f00\u542f\u3010\u5176\u4ed6\u6743\u9650-\u540e\u53f0\u5f39\u51fa\u754c\u9762\u3011\u6743\u9650\u540e\u4f7f\u7528\u622a\u5c4f\u5206\u6790\u529f\u80fd");
                                    ClipBoardUtil.requestBackgroundPopupPermission(mContext);
                                    return;
                                }
                            }

                            // The action is the app's package name plus ".ACTION_CAPTURE_STOPPED",
                            // so it matches only this app's broadcast.
                            final String b_name = mContext.getPackageName()+".ACTION_CAPTURE_STOPPED";
                            // The receiver from a previous tap is unregistered first, so repeated
                            // taps keep one registration.
                            if (receiver != null) {
                                mContext.getApplicationContext().unregisterReceiver(receiver);
                            }
                            receiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    Log.d("BroadcastReceiver",b_name + " receiver");
                                    // 监听自定义广播是否到达
                                    if (b_name.equals(intent.getAction())) {
                                        // Restores the button that was hidden before the capture
                                        // activity started.
                                        EasyFloat.show(TAG);
                                    }
                                }
                            };

                            //注册广播
                            IntentFilter intentFilter = new IntentFilter(b_name);
                            mContext.getApplicationContext().registerReceiver(receiver,intentFilter);


                            Intent intent = new Intent(mContext.getApplicationContext(),ProjectionPermissionActivity.class);
                            // NEW_TASK lets the start succeed when mContext is not an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // The panel is collapsed and the float resized at 30 ms, before the
                            // hide and launch at 200 ms.
                            view.findViewById(R.id.change_bar).setVisibility(View.GONE);

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EasyFloat.updateFloat(TAG);
                                }
                            }, 30);


                            //保证UI线程先执行完setVisibility
                            new Handler().postDelayed(new Runnable(){
                                public void run() {
                                    // Hidden rather than dismissed, so the capture-stop receiver's
                                    // EasyFloat.show(TAG) can bring back the same float.
                                    EasyFloat.hide(TAG);
                                    mContext.startActivity(intent);
                                }
                            }, 200);
                        }
                    });
                })
                .setGravity(Gravity.END, 0, 320)
                .show();
    }

    /**
     * Capture-stop receiver from the latest jietu_fenxi tap, kept so the next tap can unregister
     * it.
     */
    private BroadcastReceiver receiver;

    /**
     * Checks that the toast float still exists, because a newer toastX may already have dismissed
     * it.
     */
    private Runnable cancelToast = new Runnable() {
        @Override
        public void run() {
            if(EasyFloat.getFloatView(TAG3)!=null){
                EasyFloat.dismiss(TAG3);
            }
        }
    };


    /**
     * Returns the default display's heightPixels, or 500 when no WindowManager is returned;
     * mContext must be set.
     */
    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        int statusBarHeight = 500;
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(outMetrics);
            statusBarHeight = outMetrics.heightPixels;

        }
        return statusBarHeight;
    }

    /**
     * Only one toast exists at a time: an existing one is dismissed and its timeout removed before
     * the new one is built. It is full width, not draggable, and placed at half the screen height
     * minus 100 px, so a 2400 px screen gives y = 1100.
     */
    private void toastX(String text){
        Handler handler = task_handler;
        if(EasyFloat.getFloatView(TAG3)!=null){
            handler.removeCallbacks(cancelToast);
            EasyFloat.dismiss(TAG3);
        }
        int screenHeight = getScreenHeight();

        EasyFloat.with(mContext)
                .setAnimator(null)
                .setShowPattern(ShowPattern.ALL_TIME)
                .setTag(TAG3)
                .setMatchParent(true, false)
                .setDragEnable(false)
                .setLocation(0,screenHeight/2-100)
                .setSidePattern(SidePattern.AUTO_SIDE)
                .setLayout(R.layout.toast,view1 -> {
                        ((TextView)view1.findViewById(R.id.toastT)).setText(text);
                })
                .show();

        // Texts longer than 15 characters stay 3500 ms and shorter ones 2000 ms; a 20-character
        // message is removed after 3.5 s.
        if(text.length()>15){
            handler.postDelayed(cancelToast, 3500);
        }else{
            handler.postDelayed(cancelToast, 2000);
        }
    }

    /**
     * Returns the shared static context, which is null until one has been stored.
     */
    public static Context getContent(){
        return mContext;
    }
}
