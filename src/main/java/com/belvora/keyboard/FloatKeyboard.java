/*
 * Drives three EasyFloat overlays: a side bubble (TAG) with an action bar, a full-width panel
 * (TAG2) for pasted text with its AI reply and search results, and a short-lived toast (TAG3). One
 * instance holds the config given to init (token, endpoints, style list, salt, flags), while the
 * context, JS callback, selected index and Loading flag are static and shared. Panel input goes
 * through getData to two worker threads, getList and getAi, which post results back to the main
 * thread. The main-thread Handlers apply those results to the views, and sendEvent reports events
 * to the host. While Loading is set, new requests are refused, and clearing it stops the AI
 * stream.
 */
package com.belvora.keyboard;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.anim.DefaultAnimator;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.interfaces.OnInvokeView;
import com.taobao.weex.bridge.JSCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;

import unnamed.HostEventUtils;
import unnamed.ImeSystemHelper;
import unnamed.NotificationUtils;

import javax.net.ssl.HttpsURLConnection;

public class FloatKeyboard implements CustomAdapter.OnItemClickListener, CustomAdapter2.OnItemClickListener {
    public static String clipboardText = "";

    /**
     * Position in alist of the selected reply style; onItemClick sets it, getAi reads it, and
     * close resets it to 0.
     */
    public static int index = 0;
    public static final String TAG = "belvora_float1";
    public static final String TAG2 = "belvora_float2";

    public static final  String TAG3 = "belvora_float3";
    public static Context mContext;
    private String Token = "";
    /**
     * Volatile because the getAi worker thread polls it in its read loop while main-thread
     * handlers such as the clear button write it.
     */
    public static volatile boolean Loading = false;
    private int gender = 1;
    private Boolean enableAi = true;
    private Boolean useFloatKeyboard = true;
    /**
     * Style entries from config; getAi reads "title", "style_id" and "custom_id" from the selected
     * entry.
     */
    private JSONArray alist;
    /**
     * Search results, one JSON object per row with at least "content" and "id"; getData only asks
     * for a new list while this is null or empty.
     */
    private JSONArray alist2;
    /**
     * Static and replaced only by a non-null argument to getInstance, so later calls that pass
     * null keep the earlier callback.
     */
    private static JSCallback Callback;
    private RecyclerView recyclerView;
    private RecyclerView recyclerView2;
    private LinearLayout loginL;
    private LinearLayout editL;
    private LinearLayout editL2;
    private LinearLayout gridL;
    private LinearLayout aiL;
    private LinearLayout aiGetB;
    private TextView aiT;
    private Button loginB;
    private Button swith;
    private NestedScrollView scrollView;
    private ImageButton clearButton;
    private LinearLayout changeBar;
    private TextView editText;
    private Button pasteB;
    private volatile boolean initialized = false; // 标志位，表示是否已完成 init

    private BroadcastReceiver receiver;

    private InputMethodChangeReceiver mReceiver;


    public CustomAdapter adapter;

    private CustomAdapter2 adapter2;

    private String ai_url = "";
    private String search_url = "";

    /**
     * Appended to the request time in seconds and hashed with md5 to build the "key" header on
     * both requests.
     */
    private String salt = "";


    /**
     * A no-argument Handler binds to the Looper of the thread running the constructor, so the
     * first getInstance call must run on the main thread for these posts to touch views safely.
     */
    Handler handler = new Handler();
    Handler handler2 = new Handler();

    /**
     * Runs the polling loop from switchInput; it is replaced by a fresh Handler on each
     * switchInput call.
     */
    Handler task_handler = new Handler();

    /**
     * Polling task created in switchInput; run_num counts its checks so the loop ends once it
     * exceeds 10.
     */
    private Runnable runnable;
    private int run_num = 0;

    private static FloatKeyboard instance = null;

    // 单例，通过 getInstance 获取
    private FloatKeyboard() {
    }

    public Context getContent() {
        if (mContext != null) {
            return mContext;
        }

        return null;
    }


    /**
     * Builds the single instance lazily, and only that first call sets mContext. Later contexts
     * must go through updateContent, and close clears the instance so the next call builds a fresh
     * one.
     */
    public static FloatKeyboard getInstance(Context context, JSCallback callback) {
        if (instance == null) {
            instance = new FloatKeyboard();
            mContext = context;
        }
        if (callback != null) {
            Callback = callback;
        }

        return  instance;
    }

    public void updateContent(Context context) {
        mContext = context;
    }

    /**
     * Last height in dp passed to updateSrcoll; showList grows the area from this value.
     */
    private int scrollheight = 0;

    /**
     * Restores config saved as JSON under "value" in the private "data" preferences. A missing or
     * blank entry leaves the current state alone, and a parse failure is logged without throwing.
     * It shares the instance lock with init(JSONObject).
     */
    public synchronized void init() {
        if (mContext == null) return;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        String savedString = sharedPreferences.getString("value", null);
        if (savedString == null || savedString.trim().isEmpty()) {
            return;
        }
        try {
            init(JSONObject.parseObject(savedString));
        } catch (Throwable t) {
            Log.e("BelvoraFloat", "parse persisted float config failed", t);
        }
    }

    /**
     * Applies a config object. token, ai_url, search_url and styles are always overwritten, so a
     * missing key sets them to null. The other keys change their fields only when present, and
     * initialized flips to true only after every field is set.
     */
    public synchronized void init(JSONObject data) {
        if (data == null) {
            return;
        }
        this.Token = data.getString("token");
        this.ai_url = data.getString("ai_url");
        this.search_url = data.getString("search_url");
        this.alist = data.getJSONArray("styles");
        if (data.containsKey("enableAi")) {
            this.enableAi = data.getBoolean("enableAi");
        }
        if (data.containsKey("useFloatKeyboard")) {
            this.useFloatKeyboard = data.getBoolean("useFloatKeyboard");
        }
        if (data.containsKey("salt")) {
            this.salt = data.getString("salt");
        }
        if (data.containsKey("gender")) {
            this.gender = data.getInteger("gender");
        }
        // close_screen_privacy goes into a static flag; if reading it throws, the flag falls back
        // to false so the screen-share warning dialog can show.
        try {
            if (data.containsKey("close_screen_privacy")) {
                isCloseScreenPrivacy = data.getBoolean("close_screen_privacy");
            }
        } catch (Exception e) {
            isCloseScreenPrivacy = false;
        }
        this.initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Binds the panel views from a freshly inflated layout, builds both lists and wires every
     * panel button. It ends with resetView, which picks the login or working layout from Token.
     */
    private void initView(View view) {
      swith = view.findViewById(R.id.swith);
      editL = view.findViewById(R.id.editL);
      editL2 = view.findViewById(R.id.editL2);
      loginL = view.findViewById(R.id.loginL);
      gridL = view.findViewById(R.id.gridL);
      aiL = view.findViewById(R.id.aiL);
      loginB = view.findViewById(R.id.loginB);
      recyclerView = view.findViewById(R.id.recycler_view);
      recyclerView2 = view.findViewById(R.id.listView);
      recyclerView2.setVisibility(View.VISIBLE);
      scrollView = view.findViewById(R.id.scrollView);
      clearButton = view.findViewById(R.id.clearButton);
      aiT = view.findViewById(R.id.aiT);
      aiL.setVisibility(View.GONE);
      aiT.setText("");

      aiGetB = view.findViewById(R.id.aiGetB);
      editText = view.findViewById(R.id.editText);
      pasteB = view.findViewById(R.id.pasteB);
      initGridView();
      initListView();

      // The three markers match the suffixes getAi appends after a finished reply, so tapping such
      // a reply sends the user to the host app. The first matching marker wins, and indexOf > 0
      // ignores a marker at the very start of the text.
      this.aiT.setOnClickListener((v) -> {
          CharSequence text = this.aiT.getText();
          if(text != null) {
              if (text.toString().indexOf("充值") > 0) {
                  sendEvent("recharge", 0, "充值导师次数包");
                  ImeSystemHelper.launchBackApp(mContext, "recharge", 0, "充值导师次数包");
                  return;
              }
              if (text.toString().indexOf("开通VIP") > 0) {
                  sendEvent("openvip", 0, "充值导师次数包");
                  ImeSystemHelper.launchBackApp(mContext, "openvip", 0, "充值导师次数包");
                  return;
              }
              if (text.toString().indexOf("升级VIP") > 0) {
                  sendEvent("openvip", 0, "充值导师次数包");
                  ImeSystemHelper.launchBackApp(mContext, "openvip", 0, "充值导师次数包");
                  return;
              }

          }
      });

        this.loginB.setOnClickListener((v) -> {
            toLogin();
        });
        // Collapses the panel back into the bubble: the panel is updated and hidden before the
        // bubble is shown again.
        swith.setOnClickListener((v) -> {
            EasyFloat.update2(TAG2);
            EasyFloat.hide(TAG2);
            EasyFloat.show(TAG);
        });

        // Mode 1 clears the old results before pasting, so getData fetches a new search list as
        // well as a new AI reply.
        this.pasteB.setOnClickListener((v) -> {
            readPaste(1);
        });

        // Mode 2 swaps the tap-to-paste row for the text row and keeps existing results, so only
        // the AI reply is fetched again.
        this.editL.setOnClickListener((v) -> {
            readPaste(2);
        });

        // Clearing Loading here also ends a running getAi stream, whose read loop returns as soon
        // as it sees false. The input, AI text and results are then reset.
        this.clearButton.setOnClickListener((v) -> {
           if (Loading) {
               FloatKeyboard.Loading = false;
               FloatKeyboard.this.adapter.notifyDataSetChanged();
           }

            FloatKeyboard.this.editText.setText("");
            FloatKeyboard.this.editL2.setVisibility(View.GONE);
            FloatKeyboard.this.editL.setVisibility(View.VISIBLE);
            FloatKeyboard.this.aiL.setVisibility(View.GONE);
            FloatKeyboard.this.aiT.setText("");
            FloatKeyboard.this.alist2 = new JSONArray();

            // Posted 30 ms later so the panel is updated after the visibility changes above have
            // been applied.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EasyFloat.update2(TAG2);
                }
            }, 30);
            resetView();
        });

        // Copies the whole visible AI text, including any marker suffix that getAi appended.
        this.aiGetB.setOnClickListener((v) -> {
            String text = aiT.getText().toString();
            copyText(text);
        });

        resetView();
    }

    /**
     * Creates the full-width panel window under TAG2. Every call inflates a new layout, and
     * initView then rebuilds the view fields and both adapters.
     */
    public void showBigModel() {
        EasyFloat.with(mContext)
                .setAnimator(new DefaultAnimator())
                .setShowPattern(ShowPattern.ALL_TIME)
                .hasEditText(true)
                .setTag(TAG2)
                .setMatchParent(true, false)
                .setSidePattern(SidePattern.DEFAULT)
                .setLayoutChangedGravity(Gravity.END)
                .setLayout(R.layout.layout, (view) -> {
                    this.initView(view);
                })
                .show();

    }

    /**
     * Returns the default display height in pixels, or 500 when no WindowManager is available;
     * mContext must be set before calling.
     */
    public static int getScreenHeight() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if(windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int screenHeight = displayMetrics.heightPixels;
            return screenHeight;
        }
        return 500;
    }

    /**
     * Builds the bubble under TAG, anchored to the end edge 360 px down; the registered callbacks
     * only log. The height returned by getScreenHeight is not used here.
     */
    public void show() {
        getScreenHeight();

        EasyFloat.with(mContext)
                .setTag(TAG) // 设置 Tag
                .setAnimator(new DefaultAnimator())
                .setShowPattern(ShowPattern.ALL_TIME)
                .setSidePattern(SidePattern.RESULT_SIDE)
                .hasEditText(true)
                .registerCallbacks(new OnFloatCallbacks() {
                    public void touchEvent(View view, MotionEvent motionEvent) {
                        Log.e("registerCallbacks", "touchEvent");
                    }

                    public void show(View view) {
                        Log.e("registerCallbacks", "show");
                    }

                    public void hide(View view) {
                        Log.e("registerCallbacks", "hide");
                    }

                    public void dragEnd(View view) {
                        Log.e("registerCallbacks", "dragEnd");
                    }

                    public void drag(View view, MotionEvent motionEvent) {
                        Log.e("registerCallbacks", "motionEvent");
                    }

                    public void dismiss() {
                        Log.e("registerCallbacks", "dismiss");
                    }

                    @Override
                    public void createdResult(boolean b, String s, View view) {
                        Log.e("registerCallbacks", "createdResult");

                    }
                })
                .setLayout(R.layout.float_custom, new OnInvokeView() {
                    @Override
                    public void invoke(View view) {
                        // With the float keyboard on, the icon toggles the action bar. Otherwise
                        // it hides the bar and either sends the user to enable this app's input
                        // method or opens the IME picker.
                        view.findViewById(R.id.float_icon).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(useFloatKeyboard) {
                                    if (view.findViewById(R.id.change_bar).getVisibility() == View.VISIBLE) {
                                        view.findViewById(R.id.change_bar).setVisibility(View.GONE);
                                    }
                                    else {
                                        view.findViewById(R.id.change_bar).setVisibility(View.VISIBLE);
                                    }
                                    // The bubble is updated 30 ms later so it resizes after the
                                    // bar's visibility change.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            EasyFloat.updateFloat(TAG);
                                        }
                                    }, 30);
                                }
                                else {
                                    view.findViewById(R.id.change_bar).setVisibility(View.GONE);
                                    if(!isOpenKeyboard()) {
                                       toastX("您还未启用恋小助输入法哦");
                                       sendEvent("open_keyboard_setting",0,"请先启用输入法哦");
                                       ImeSystemHelper.launchBackApp(mContext, "open_keyboard_setting", 0, "请先启用输入法哦");
                                       return;
                                   }
                                   switchInput(view);
                                }
                            }
                        });

                        view.findViewById(R.id.change_input).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switchInput(view);
                            }
                        });

                        // Shows the panel if its window already exists and creates it otherwise,
                        // then hides the bar and updates the bubble.
                        view.findViewById(R.id.change_float).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                view.findViewById(R.id.change_bar).setVisibility(View.GONE);
                                if (EasyFloat.getFloatView(TAG2) != null) {
                                    EasyFloat.show(TAG2);
                                }
                                else {
                                    showBigModel();
                                }

                                EasyFloat.updateFloat(TAG);
                            }
                        });

                        // Starts screen-capture analysis. On two vendors, when screen-share
                        // protection is on and the user has not confirmed turning it off, a dialog
                        // explains the setting and returns early. Its "already closed" button sets
                        // the static flag and clicks this button again after 100 ms, so that
                        // second pass skips the dialog.
                        view.findViewById(R.id.jietu_fenxi).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // If notifications are disabled, createCaptureNotification is
                                // called first, and capture then goes ahead either way.
                                if (!NotificationUtils.isNotificationsEnabled(mContext)) {
                                    NotificationUtils.createCaptureNotification(mContext);
                                }
                                String manufacturer = android.os.Build.MANUFACTURER;
                                boolean isXiaomi = "xiaomi".equalsIgnoreCase(manufacturer) || "redmi".equalsIgnoreCase(manufacturer);
                                if (isXiaomi) {
                                    HostEventUtils.isMiuiPopupAllowed(mContext);
                                    String appName = HostEventUtils.getAppName(mContext);
                                    boolean hasScreenPrivacy = ImeSystemHelper.hasScreenShareProtection(mContext);
                                    if (!isCloseScreenPrivacy && hasScreenPrivacy) {
                                        AlertDialog dialog = new AlertDialog.Builder(mContext)
                                                .setTitle("AI截屏分析权限说明")
                                                .setMessage(
                                                        "由于系统安全限制，微信聊天截图模糊或黑屏，导致AI无法识别，" +
                                                                "需要您【关闭】【屏幕共享防护】功能。" +
                                                                "如您对该权限忌讳，可手动截图，返【" + appName + "】App，" +
                                                                "点击【我的】页面，开启自动检测最新截图功能，自动获取最新截图进行AI识图")
                                                .setPositiveButton("去关闭屏幕共享防护", (d, w) -> {
                                                    HostEventUtils.openMiPrivacySafe(mContext);
                                                })
                                                .setNeutralButton("我已关闭", (d, w) -> {
                                                    isCloseScreenPrivacy = true;
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            view.findViewById(R.id.jietu_fenxi).callOnClick();
                                                        }
                                                    }, 100);
                                                })
                                                .setNegativeButton("取消", null)
                                                .create();
                                        // A dialog built from a non-Activity context needs an
                                        // overlay window type to show above other apps; this
                                        // requires the draw-over-apps permission.
                                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                                        dialog.show();
                                        return;

                                    }

                                }

                                // FLAG_ACTIVITY_NEW_TASK is required because mContext may not be
                                // an Activity.
                                Intent intent = new Intent(mContext, ProjectionPermissionActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                view.findViewById(R.id.change_bar).setVisibility(View.GONE);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EasyFloat.updateFloat(TAG);
                                    }
                                }, 30);

                                // 更新完再截屏
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EasyFloat.hide(TAG);
                                        mContext.startActivity(intent);
                                    }
                                }, 200);
                            }
                        });

                        // Reads the clipboard and hands its text to the host app as
                        // "float_search". Loading is set for the read and cleared in both
                        // callbacks. An empty string stops with a toast, while null content is not
                        // caught by the check and is passed on.
                        view.findViewById(R.id.change_search).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                view.findViewById(R.id.change_bar).setVisibility(View.GONE);
                                EasyFloat.updateFloat(TAG);
                                EasyFloat.update(TAG);
                                Loading = true;

                                ClipboardServiceHelper.readClipboard(mContext, new ClipboardServiceHelper.ClipboardReadCallback() {
                                    @Override
                                    public void onClipboardReadSuccess(String content) {
                                        Loading = false;
                                        EasyFloat.update2(TAG);
                                        if (content != null && content.equals("")) {
                                            toastX("请先复制Ta说的话");
                                            return;
                                        }
                                        handler2.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Loading = false;
                                                if(content != null && content.equals("")) {
                                                    toastX("请先复制对方说的话");
                                                    return;
                                                }
                                                ImeSystemHelper.launchBackApp(mContext, "float_search", 0, content);
                                            }
                                        }, 10);
                                    }

                                    @Override
                                    public void onClipboardReadError() {
                                        Loading = false;
                                        EasyFloat.update2(TAG);

                                        // Read failure is treated as a missing clipboard
                                        // permission, and the dialog links to this app's settings
                                        // page.
                                        AlertDialog dialog = new AlertDialog.Builder(mContext)
                                                .setTitle("开启粘贴板读写权限")
                                                .setMessage("您的权限设置错误，请前往：\n权限管理 → 其他权限 → 读取粘贴板/写入粘贴板 → 勾选始终允许")
                                                .setPositiveButton("立即前往", (d, w) -> {
                                                    openAppSetting();
                                                })
                                                .setNegativeButton("取消", null)
                                                .create();
                                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                                        dialog.show();
                                    }
                                });


                            }
                        });


                        // Same clipboard flow as the search button, but it passes the text to the
                        // host under the "deep_seek" action.
                        view.findViewById(R.id.deep_seek).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                view.findViewById(R.id.change_bar).setVisibility(View.GONE);
                                EasyFloat.updateFloat(TAG);
                                EasyFloat.update(TAG);
                                Loading = true;

                                ClipboardServiceHelper.readClipboard(mContext, new ClipboardServiceHelper.ClipboardReadCallback() {
                                    @Override
                                    public void onClipboardReadSuccess(String content) {
                                        Loading = false;
                                        EasyFloat.update2(TAG);
                                        if (content != null && content.equals("")) {
                                            toastX("请先复制Ta说的话");
                                            return;
                                        }
                                        handler2.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Loading = false;
                                                if(content != null && content.equals("")) {
                                                    toastX("请先复制对方说的话");
                                                    return;
                                                }
                                                ImeSystemHelper.launchBackApp(mContext, "deep_seek", 0, content);
                                            }
                                        }, 10);
                                    }

                                    @Override
                                    public void onClipboardReadError() {
                                        Loading = false;
                                        EasyFloat.update2(TAG);

                                        AlertDialog dialog = new AlertDialog.Builder(mContext)
                                                .setTitle("开启粘贴板读写权限")
                                                .setMessage("您的权限设置错误，请前往：\n权限管理 → 其他权限 → 读取粘贴板/写入粘贴板 → 勾选始终允许")
                                                .setPositiveButton("立即前往", (d, w) -> {
                                                    openAppSetting();
                                                })
                                                .setNegativeButton("取消", null)
                                                .create();
                                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                                        dialog.show();
                                    }
                                });


                            }
                        });


                        // With the float keyboard enabled, the bubble starts with its action bar
                        // open.
                        if(useFloatKeyboard) {
                            view.findViewById(R.id.change_bar).setVisibility(View.VISIBLE);
                        }

                    }
                })
                .setGravity(Gravity.END, 0, 360)
                .show();
    }


    /**
     * Shows the existing bubble when its window is present; only otherwise does it build a new one
     * through show.
     */
    public void showIfNeeded() {

        if (EasyFloat.getFloatView(FloatKeyboard.TAG) != null) {
            // 显示已有的悬浮窗
            EasyFloat.show(FloatKeyboard.TAG);
            return;
        }

        show();

    }


    /**
     * Opens the system input-method picker. If this app's input method is not enabled, it sends
     * the user to the IME settings and to the host instead, and any exception from that check is
     * ignored.
     */
    public void switchInput(View view) {
        try {
            if(!isOpenKeyboard()) {
                toastX("您还未启用恋小助输入法哦");
                sendEvent("open_keyboard_setting",0,"请先启用输入法哦");
                openKeyboardSetting();
                ImeSystemHelper.launchBackApp(mContext, "open_keyboard_setting", 0, "请先启用输入法哦");
                return;
            }
        } catch (Exception e) {}
        view.findViewById(R.id.change_bar).setVisibility(View.GONE);
        EasyFloat.updateFloat(TAG);
        if (EasyFloat.getFloatView(TAG2) != null) {
            EasyFloat.hide(TAG2);
        }

        EasyFloat.update(TAG);

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The picker opens 200 ms later, after the panel has been hidden and the bubble updated.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showInputMethodPicker();
            }
        }, 200);

        this.task_handler = new Handler();

        // Polls every 500 ms while the input method manager reports active. With run_num starting
        // at 0, at most 12 checks run, the last about 6 s after the start, because the loop stops
        // once run_num passes 10.
        this.runnable = new Runnable() {
            @Override
            public void run() {
                boolean isOpen = imm.isActive();
                Log.e("showInputMethodPicker", "isActive:" + isOpen);
                if (!isOpen  || run_num > 10) {
                    EasyFloat.update2(TAG);
                    task_handler.removeCallbacks(this);
                    return;
                }
                task_handler.postDelayed(FloatKeyboard.this.runnable, 500);
                run_num++;
            }
        };

        this.run_num = 0;
        this.task_handler.postDelayed(this.runnable, 500);

        // Independent of the polling loop, the bubble is updated once 3 s after the picker
        // request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EasyFloat.update2(TAG);
            }
        }, 3000);

    }

    /**
     * Stores the token and switches to the style grid at 122 dp. It touches panel views directly,
     * so initView must already have run.
     */
    public void login(String token) {
        this.Token = token;
        loginL.setVisibility(View.GONE);
        gridL.setVisibility(View.VISIBLE);
        aiL.setVisibility(View.GONE);
        recyclerView2.setVisibility(View.GONE);
        updateSrcoll(122);
    }

    /**
     * Closes the panel, reports "login" with code -1 to the host and opens the host app to sign
     * in.
     */
    public void toLogin() {
        toastX("请先登录");
        sendEvent("login", -1, "not login");
        EasyFloat.dismiss(TAG2);
        ImeSystemHelper.launchBackApp(mContext, "login", 0, "请先启用输入法哦");
    }


    /**
     * After 10 ms it updates and shows any existing panel, then builds a new one with
     * showBigModel; it always returns true.
     */
    public boolean showBig() {
        Log.e("showBig", "aaa");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EasyFloat.update2(TAG2);
                EasyFloat.show(TAG2);
                FloatKeyboard.this.showBigModel();
            }
        }, 10);

        return true;
    }

    /**
     * Static, so a confirmation from the dialog survives close() and applies to later instances
     * until config sets it again.
     */
    private static boolean isCloseScreenPrivacy = false;

    /**
     * Shows a single toast overlay. Any visible toast is dismissed and its pending cancel removed
     * first, so a new toast never gets closed by an old timer. Texts longer than 15 characters
     * stay 3.5 s and shorter ones 2 s; for example a 4-character text closes after 2000 ms.
     */
    private void toastX(String text) {

        if (EasyFloat.getFloatView(TAG3) != null) {
            handler2.removeCallbacks(cancelToast);
            EasyFloat.dismiss(TAG3);
        }

        // The toast sits 100 px above the vertical middle; on a 2400 px screen it is placed at y =
        // 1100.
        int screenHeight = getScreenHeight();
        EasyFloat.with(mContext)
                .setAnimator(null)
                .setShowPattern(ShowPattern.ALL_TIME)
                .setTag(TAG3)
                .setMatchParent(true, false)
                .setDragEnable(false)
                .setLocation(0, screenHeight / 2 - 100)
                .setSidePattern(SidePattern.AUTO_SIDE)
                .setLayout(R.layout.toast, (view) -> {
                    TextView toastT = view.findViewById(R.id.toastT);
                    toastT.setText(text);
                })
                .show();
        if (text.length() > 15) {
            handler2.postDelayed(cancelToast, 3500);
        } else {
            handler2.postDelayed(cancelToast, 2000);
        }
    }

    /**
     * Kept in a field so toastX can remove a pending dismissal before showing the next toast.
     */
    private Runnable cancelToast = new Runnable() {
        public void run() {
            if (EasyFloat.getFloatView(TAG3) != null) {
                EasyFloat.dismiss(TAG3);
            }
        }
    };


    /**
     * Selects a style and refreshes the grid. Taps are ignored while a request is running, and a
     * new request starts only when the input holds text.
     */
    @Override
    public void onItemClick(int position) {
        if (Loading) {
            return;
        }
        index = position;
        adapter.notifyDataSetChanged();
        if (editText.getText().toString().equals("")) {
            return;
        }
        getData();
    }

    /**
     * Copies a result row's text. A "copy" event is sent only for ids above 0, and a bad position
     * or missing field is swallowed.
     */
    @Override
    public void onItemClick2(int position) {
        try {
              String text = alist2.getJSONObject(position).getString("content");
              copyText(text);
              int id = alist2.getJSONObject(position).getInteger("id");
              if (id > 0) {
                  sendEvent("copy", id, text);
              }

        } catch (Exception e) {

        }
    }

    private static boolean copyIng = false;

    /**
     * Strips one leading and one trailing double quote before writing, so the input "hi" in quotes
     * becomes hi. copyIng is cleared as soon as writeClipboard returns, so it guards only the
     * synchronous part of the call.
     */
    private void copyText(String text) {
        if (copyIng) {
            return;
        }
        copyIng = true;
        if (text == null) {
            Log.e("##", "null");
            toastX("复制失败，没有内容可以复制");
            copyIng = false;
            return;
        }
        String text2 = text.replaceAll("^\"|\"$", "");
        // The panel is updated before the write and restored with update2 in both callbacks.
        EasyFloat.update(TAG2);

        ClipboardServiceHelper.writeClipboard(mContext, text2, new ClipboardServiceHelper.ClipboardWriteCallback() {
            @Override
            public void onClipboardWriteError() {
                EasyFloat.update2(TAG2);
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setTitle("开启粘贴板读写权限")
                        .setMessage("您的权限设置错误，请前往：\n权限管理 → 其他权限 → 读取粘贴板/写入粘贴板 → 勾选始终允许")
                        .setPositiveButton("立即前往", (d, w) -> {
                            openAppSetting();
                        })
                        .setNegativeButton("取消", null)
                        .create();
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                dialog.show();
            }

            @Override
            public void onClipboardWriteSuccess() {
                EasyFloat.update2(TAG2);
                toastX("复制成功");
            }
        });

        copyIng = false;
        Log.e("##", "null   " + text);
    }

    /**
     * Three-column style grid with 10/10 item spacing, bound to the style list from config.
     */
    private void initGridView() {
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3, RecyclerView.VERTICAL, false));

        recyclerView.addItemDecoration(new SpaceItemDecoration(10, 10));

        adapter = new CustomAdapter(mContext, alist, this);

        recyclerView.setAdapter(adapter);
    }


    /**
     * alist2 is still null or empty when the panel is first built; showList later replaces the
     * adapter with a new one.
     */
    private void initListView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView2.setLayoutManager(layoutManager);
        recyclerView2.setVisibility(View.VISIBLE);
        adapter2 = new CustomAdapter2(alist2, this);
        recyclerView2.setAdapter(adapter2);
    }

    /**
     * Chooses the panel layout from the current state and resets lineCount so showAi can grow the
     * height again. Without a token it shows the login row at 158 dp. With AI off, the scroll area
     * is hidden until input exists. With no results and no AI text the list hides at 122 dp;
     * otherwise the height is 158 dp.
     */
    private void resetView() {
        this.lineCount = 0;
        if (this.Token == null || this.Token.equals("")) {
            this.scrollView.setVisibility(View.VISIBLE);
            this.loginL.setVisibility(View.VISIBLE);
            this.gridL.setVisibility(View.GONE);
            this.aiL.setVisibility(View.GONE);
            this.recyclerView2.setVisibility(View.GONE);
            updateSrcoll(158);
        } else {
            this.loginL.setVisibility(View.GONE);
            if(this.enableAi) {
                if (this.aiT.getText().toString().equals("")) {
                    this.aiL.setVisibility(View.GONE);
                }
                else {
                    this.aiL.setVisibility(View.VISIBLE);
                }
                this.gridL.setVisibility(View.VISIBLE);
                this.scrollView.setVisibility(View.VISIBLE);
            }
            else {
                if(this.editText.getText().toString().equals("")) {
                    this.scrollView.setVisibility(View.GONE);
                }
                else {
                    this.scrollView.setVisibility(View.VISIBLE);
                }
                this.gridL.setVisibility(View.GONE);
            }
            if (this.alist2 == null || this.alist2.isEmpty()) {
                if (this.aiT.getText().toString().equals("")) {
                    this.recyclerView2.setVisibility(View.GONE);
                    updateSrcoll(122);
                }
                else {
                    updateSrcoll(158);
                }
            }
            else {
                updateSrcoll(158);
            }
        }
    }

    /**
     * Does nothing while loading or when the input is empty. The search list and the AI reply run
     * on separate threads in parallel. Loading is set only for the AI request, so the search alone
     * never blocks later taps.
     */
    private void getData() {
        if (Loading == true) {
            return;
        }
        if (this.editText.getText().toString().equals("")) {
            return;
        }
        // Results are fetched again only after they have been cleared, as readPaste(1) and the
        // clear button do; readPaste(2) keeps them.
        if (this.alist2 == null || this.alist2.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FloatKeyboard.this.getList();
                }
            }).start();
        }
        if (this.enableAi) {
            aiL.setVisibility(View.VISIBLE);
            Loading = true;
            showAi("正在思考中");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FloatKeyboard.this.getAi();
                }
            }).start();
        }
    }

    /**
     * Handles the search response on the main thread. Code -100 drops the token and returns to
     * login. Any other non-zero code reports a "search" event, shows a toast for -1 and opens the
     * upgrade page for -10 or -11. On success the rows replace alist2 and the area grows 50 dp. A
     * parse error or missing field ends in a toast.
     */
    private void showList(String text) {
        try{
        JSONObject map = JSON.parseObject(text);
        int code = map.getInteger("code");
        if (map == null || code != 0) {
            if(code == -100) {
                this.Token = "";
                resetView();
                toastX("请重新登录");
                ImeSystemHelper.launchBackApp(mContext, "login", 0, "请重新登录");
                return;
            }
            sendEvent("search", code, map.getString("data"));
            if (code == -1) {
                toastX("发生错误了");
            }
            if(code == -10 || code == -11) {
                ImeSystemHelper.launchBackApp(mContext, "openvip", 0, "请升级会员");
            }
            return;
        }
        // resetView runs before the new rows are assigned and sets scrollheight. With AI text
        // showing it picks 158, so the list ends at 208 dp; with neither results nor AI text it is
        // 122 plus 50, giving 172.
        resetView();
        recyclerView2.setVisibility(View.VISIBLE);
        alist2 = map.getJSONArray("data");
        Log.e("###showList ", alist2.size() + " ");
        adapter2 = new CustomAdapter2(alist2, FloatKeyboard.this);
        recyclerView2.setAdapter(adapter2);
        updateSrcoll(scrollheight + 50);
        } catch (Exception e) {
           e.printStackTrace();
           toastX("出现点问题，请稍后再试吧");
    }
    }


    /**
     * Highest line count seen in the AI text since the last resetView, so the area only ever grows
     * during one reply.
     */
    private int lineCount = 0;

    /**
     * Called from the getAi thread, it does nothing unless Loading is set. The text is applied 20
     * ms later on the main thread. The height grows only when the line count rises: 242 dp plus 16
     * dp per line, so 3 lines give 290 dp.
     */
    private void showAi(String text) {
        if(Loading == false) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                aiL.setVisibility(View.VISIBLE);
                aiT.setText(text);
               int newlineCount = aiT.getLineCount();
               if (newlineCount > lineCount) {
                   lineCount = newlineCount;
                   Log.e("###lineCount ", lineCount + "");
                   int bigY = 242 +  lineCount*16;
                   updateSrcoll(bigY);
               }
                // The grid is refreshed on every update so the style items can follow the current
                // Loading state.
                adapter.notifyDataSetChanged();

                aiT.post(() -> {
                });

            }
        }, 20);


    }

    /**
     * Records the height in dp at once but applies it 30 ms later, as MATCH_PARENT width with a 12
     * dp top margin, replacing the scroll view's layout params.
     */
    private void updateSrcoll(int height) {
        Log.e("#####  updateSrcoll ", height+ " ");
        this.scrollheight = height;
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int)dip2px(mContext, (float)(height))
        );
        scrollParams.topMargin = (int)dip2px(mContext, 12f);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.setLayoutParams(scrollParams);
            }
        }, 30);
    }

    private void noLogin() {
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int)dip2px(mContext, 128f)
        );

        scrollParams.topMargin = (int)dip2px(mContext, 12f);
        scrollView.setLayoutParams(scrollParams);
    }

    private void updateList() {
        // 构建 LinearLayout.LayoutParams 动态设置宽和高
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int)dip2px(mContext, (float)(alist2.size() * 68))
        );
        recyclerView2.setLayoutParams(params);
    }

    /**
     * Adding 0.5 makes the later int cast round to nearest: 12 dp at density 2.75 gives 33.5, and
     * the cast yields 33.
     */
    public static float dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return dpValue * scale + 0.5f;
    }

    /**
     * Returns the digest as 32 lowercase hex digits. %02x prints each byte, negative ones
     * included, as exactly two digits. The input is encoded with the platform default charset, and
     * an empty string is returned if hashing fails.
     */
    public String md5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(input.getBytes());

            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Sends {code, type, msg} to the host through a keep-alive callback so it can fire again, and
     * does nothing when no callback is set. When the grid exists, it also clears Loading 10 ms
     * later and redraws the grid, so every reported event ends the loading state.
     */
    public void sendEvent(String type, int code, String msg) {
        if (Callback == null) {
            return;
        }
        JSONObject res = new JSONObject();
        res.put("code", code);
        res.put("type", type);
        res.put("msg", msg);
        detailData(Callback, true, res);
        if (adapter != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FloatKeyboard.Loading = false;
                    FloatKeyboard.this.adapter.notifyDataSetChanged();
                }
            }, 10);

        }
    }

    
    
    /**
     * Runs on a worker thread started by getData. It POSTs the pasted text and gender as a form
     * and reads the body line by line. On any failure the response string stays empty, and
     * showList only runs after a non-empty response, which it receives on the main thread 10 ms
     * later.
     */
    public void getList() {
        String token = this.Token;
        String prompt = this.editText.getText().toString();
        String encodedText = null;
        try {
            encodedText = URLEncoder.encode(prompt, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this wrap is not reached in
            // practice.
            throw new RuntimeException(e);
        }
        String params ="keyword=" + encodedText+ "&gender=" + this.gender;
        String token2 = "";
        Log.e("Requst", this.search_url);
                try {
                    URL url = new URL(this.search_url);
                    HttpURLConnection connection;
                    if (url.getProtocol().toLowerCase().equals("https")) {
                        HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                        connection = https;
                    } else {
                        connection = (HttpURLConnection) url.openConnection();
                    }
                    connection.setRequestMethod("POST");
                    try {
                        // time is Unix time in seconds, and key is md5 of that time followed by
                        // the salt; the server receives both plus the token as headers.
                        String time = String.valueOf(System.currentTimeMillis() / 1000);
                        String key = md5(time + this.salt);
                        connection.setRequestProperty("token",  token );
                        connection.setRequestProperty("time",time );
                        connection.setRequestProperty("key",key );
                        connection.setRequestProperty("app","float");
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                        connection.setDoOutput(true);
                        OutputStream os = connection.getOutputStream();
                        os.write(params.getBytes("UTF-8"));
                        os.close();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        StringBuilder result = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line).append("\n");
                        }
                        reader.close();
                        token2 = result.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

        Log.e("final", token2);

        if(token2 != "") {
            final JSONObject tag3 = new JSONObject();
                final String finalString = token2;
                 handler.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                        showList(finalString);
                     }
                 },  10);

        }
    }

    /**
     * Streams the AI reply for the pasted text and the selected style. Every character read
     * re-renders the whole text through showAi, so the reply appears as it arrives. After the
     * stream it appends at most one visible link suffix and reports "ai" to the host, then clears
     * Loading if it is still set.
     */
    public void getAi() {
        String finalString = "";
        int code = 0;
        HttpURLConnection connection = null;
        try {
            String token = this.Token;
            String prompt = this.editText.getText().toString();
            // The style entry at index must have title, style_id and custom_id; a missing entry or
            // field throws into the catch below, which shows the network error text.
            String style = alist.getJSONObject(index).getString("title");
            String encodedText = URLEncoder.encode(prompt, "UTF-8");
            String encodedText2 = URLEncoder.encode(style, "UTF-8");
            int style_id = alist.getJSONObject(index).getInteger("style_id");
            int custom_id = alist.getJSONObject(index).getInteger("custom_id");
            String params ="prompt=" + encodedText + "&style=" + encodedText2+ "&gender=" + this.gender +"&style_id=" + style_id + "&custom_id=" + custom_id;

            Log.i("params", params);

            // Create a URL object
            System.out.println("Requst: " + this.ai_url);
            
            URL url = new URL(this.ai_url);

            // getData sets Loading before this thread starts, because showAi ignores text while
            // Loading is false.
            showAi("正在思考中...");

            if (url.getProtocol().toLowerCase().equals("https")) {
                HttpsURLConnection https = (HttpsURLConnection)url.openConnection();
                connection = https;
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }

            String time = String.valueOf(System.currentTimeMillis() / 1000);
            String key = md5(time + this.salt);
            connection.setRequestProperty("token",  token );
            connection.setRequestProperty("time",time );
            connection.setRequestProperty("key",key );
            connection.setRequestProperty("app","float");

            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(5000); // 5 seconds
            connection.setReadTimeout(60000); // 60 seconds
            
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            os.write(params.getBytes("UTF-8"));
            os.flush();
            os.close();
            
            // Get the response code
            code = connection.getResponseCode();

            // Read the response from the server character by character
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder result = new StringBuilder();
            int _char;
            while ((_char = reader.read()) != -1) {
                result.append((char) _char); // Append the read character to the result
                finalString = result.toString();
                Log.i("content:", finalString);
                // A cleared Loading, as set by the clear button, cancels the stream. Returning
                // here also skips the events below, while the finally block still disconnects.
                if (Loading == false) {
                    connection.disconnect();
                    return;
                }
                showAi(finalString);

            }


            Log.e("#####", finalString +"");
            reader.close(); // Close the reader
            // showAi replaces rather than appends, so if several markers occur the last matching
            // check decides the suffix shown. Text containing both the VIP-opening and the
            // permanent-VIP phrases ends with the upgrade suffix.
            if (finalString.indexOf("充值次数包") >= 0) {
                showAi(finalString + "【点击充值恋爱导师次数包】");
            }
            if (finalString.indexOf("开通VIP") >= 0) {
                showAi(finalString + "【点击开通VIP会员】");
            }
             if (finalString.indexOf("永久VIP") >= 0) {
                showAi(finalString + "【点击升级VIP会员】");
            }
            System.out.println("Response Code: " + code);
            System.out.println("Response Text: " + finalString);
        
        } catch (Exception e) {
            e.printStackTrace(); // Print the stack trace for exceptions
            Log.e("22", "sss");
               
                showAi("网络异常，请稍后再试");
        } finally {
            if (connection != null) {
                connection.disconnect(); // Disconnect the connection in the finally block
            }
        }
        
        if (code != 200) {
            sendEvent("ai", code, finalString);
        }

        if (code == 200 ) {
            sendEvent("ai", 0, "done");
        }
        if(Loading) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FloatKeyboard.Loading = false;
                    FloatKeyboard.this.adapter.notifyDataSetChanged();
                }
            }, 10);
        }
    }


    /**
     * With keepAlive the Weex callback stays usable for later events; without it the callback is
     * released after one invoke.
     */
    public static void detailData(JSCallback callback, boolean keepAlive, JSONObject data) {
        if (callback == null) {
            Log.e("#####", "error: callback is null ");
            return;
        }
        Log.e("#####", data.toJSONString() + " ");
        if (keepAlive) {
            callback.invokeAndKeepAlive(data);
        } else {
            callback.invoke(data);
        }
    }

    /**
     * Pastes clipboard text into the panel and starts a request. It toasts and returns while
     * loading, and sends the user to login without a token. Loading covers only the clipboard read
     * and is cleared before getData runs 10 ms later.
     */
    public void readPaste(int num) {
        if (Loading) {
            toastX("请稍后..");
            return;
        }
        if (this.Token == null || this.Token.equals("")) {
            toLogin();
            return;
        }

        EasyFloat.update(TAG2);
        Loading = true;

        ClipboardServiceHelper.readClipboard(mContext, new ClipboardServiceHelper.ClipboardReadCallback() {
            @Override
            public void onClipboardReadSuccess(String content) {
                Loading = false;
                EasyFloat.update2(TAG2);
                if (content != null && content.equals("")) {
                    toastX("请先复制Ta说的话，再点击粘贴");
                    return;
                }
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Loading = false;
                        if(content != null && content.equals("")) {
                            toastX("请先复制Ta说的话，再点击粘贴");
                            return;
                        }
                        // Mode 2 reveals the text row and keeps earlier results, so getData
                        // fetches only a new AI reply; mode 1 falls through, clears results and
                        // fetches both.
                        if (num == 2) {
                            FloatKeyboard.this.editL.setVisibility(View.GONE);
                            FloatKeyboard.this.editL2.setVisibility(View.VISIBLE);
                            FloatKeyboard.this.editText.setText(content);
                            getData();
                            return;
                        }
                        FloatKeyboard.this.alist2 = new JSONArray();
                        FloatKeyboard.this.editText.setText(content);
                        getData();
                    }
                }, 10);

            }

            @Override
            public void onClipboardReadError() {
                FloatKeyboard.Loading = false;
                EasyFloat.update2(TAG2);
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setTitle("开启粘贴板读写权限")
                        .setMessage("您的权限设置错误，请前往：\n权限管理 → 其他权限 → 读取粘贴板/写入粘贴板 → 勾选始终允许")
                        .setPositiveButton("立即前往", (d, w) -> {
                            openAppSetting();
                        })
                        .setNegativeButton("取消", null)
                        .create();
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                dialog.show();
            }
        });
    }

    /**
     * On an input-method change it updates the bubble, stops the switchInput polling loop on the
     * current task handler and resets its counter.
     */
    public class InputMethodChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("action", action);
            if (action.equals(Intent.ACTION_INPUT_METHOD_CHANGED)) {
                EasyFloat.update2(TAG);
                FloatKeyboard.this.task_handler.removeCallbacks(FloatKeyboard.this.runnable);
                FloatKeyboard.this.run_num = 0;
            }
        }
    }


    /**
     * True when any enabled input method, not only the currently selected one, comes from this
     * app's package.
     */
    public boolean isOpenKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> imes = imm.getEnabledInputMethodList(); // 获取所有已启用的输入法
        String packageName = mContext.getPackageName();
        // 检查本地输入法是否已启用
        for (InputMethodInfo ime : imes) {
            if (ime.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A false result or an exception from clearing the clipboard is treated as a missing write
     * permission, and the app settings page is opened.
     */
    public void clearPaste() {
        try {
            boolean isS =  HostEventUtils.clear(mContext);
            if(!isS) {
                toastX("写入粘贴版失败，检查权限是否始终允许写入粘贴板！");
                openAppSetting();
            }
        } catch (Exception e) {
            toastX("写入粘贴版失败，检查权限是否始终允许写入粘贴板！");
            openAppSetting();
            e.printStackTrace();
        }
    }

    public void openKeyboardSetting() {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Opens this package's app details page as a new task; being static, it relies on mContext
     * already being set.
     */
    public static void openAppSetting() {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
        intent.setData(uri);
        mContext.startActivity(intent);
    }

   /**
    * Dismisses both windows and resets the selection and Loading. The toast overlay, the static
    * context, the callback and the screen-privacy flag are left as they are, and handler tasks
    * already posted still run. Clearing instance makes the next getInstance build a new object.
    */
   public void close() {
        EasyFloat.dismiss(TAG2);
        EasyFloat.dismiss(TAG);
        index = 0;
        Loading = false;
       instance = null;

    }
}
