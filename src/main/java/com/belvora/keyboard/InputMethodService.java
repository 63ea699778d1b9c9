/*
 * Runs a soft-keyboard service whose input view holds helper panels instead of a key grid, and
 * these panels write into the focused field through the current InputConnection. onCreateInputView
 * inflates the layout and parses the JSON stored under "value" in the "data" preferences into
 * initData. It wires three tabs: the left and center tabs show a style pager (MyAdapter) fed by
 * pasted clipboard text, and the right tab shows a category bar and pager of stored phrases read
 * from the "ai_huashu" preference. A second panel lists opening lines fetched page by page on a
 * worker thread and handed back through a main-thread Handler, with isLoading blocking overlapping
 * loads. Public handlers taking a View delete, clear, send, switch panels or pass an action label
 * to ClipBoardUtil.backApp.
 */
package com.belvora.keyboard;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class InputMethodService extends android.inputmethodservice.InputMethodService {

    /**
     * Set to the application context at the start of onCreateInputView; showFloat and every
     * ClipBoardUtil call read it, so they depend on that method having run.
     */
    public static Context mContext;
    /**
     * Static: 0 is the left tab, 1 the center, 2 the right. It is reset to 0 when a new input view
     * is created; a click on the tab it already holds does nothing.
     */
    public static int optionIndex=0;

    /**
     * Root of the most recently inflated layout, assigned only after all init calls in
     * onCreateInputView; onStartInputView, huashuClick and the phrase category listener rebuild
     * parts of the panel on it.
     */
    private View mainView;
    /**
     * Set on the first initMemberView call that finds the view; once non-null, later calls return
     * at once, and onStartInputView retries while it is still null.
     */
    private View memberView;
    private MyAdapter myAdapter;
    private ViewPager styleViewPager;
    /**
     * Stays null until initHuashu finds stored phrases, which is why the tab listeners check it
     * before toggling the phrase controls.
     */
    private ViewPager huaShuPageView;
    private RecyclerView huaShuTypeView;
    /**
     * One adapter instance for the category bar, reused by every initHuashuType call and also
     * passed to LoadHuashu.loadData; the initializer can read huashuTypeDataList because static
     * fields are set before any instance exists.
     */
    private HuaShuTypeButtonAdapter huashuTypeAdapter=new HuaShuTypeButtonAdapter(huashuTypeDataList);
    private int huaShuTypePosition=0;
    /**
     * Row of the membership list that currently shows the selection background; the first row
     * built takes it, a click moves it, and the buy button reads its name.
     */
    private View selectedMemberView=null;
    private ArrayList<Membership> memberships;

    private ConstraintLayout defaultView;
    private ConstraintLayout hiView;
    private ListView categoryListView;
    private ListView conListView;
    /**
     * Page number sent as "page": 1 makes the response replace conDatas, higher values append.
     * Refresh, category taps and refreshClick reset it to 1; loadMoreData increments it.
     */
    private int conIndex=1;
    /**
     * Rows behind conListView, written by the worker thread in loadPrologue and copied into
     * conAdapter by its main-thread handler; list taps index into it.
     */
    private JSONArray conDatas=new JSONArray();
    private  Button copyTextBtn;

    /**
     * True from the moment a load is requested until loadPrologue's handler runs, so refresh,
     * scroll-to-bottom and category taps cannot start a second overlapping load.
     */
    private Boolean isLoading=false;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Parsed settings blob; this file reads its "time", "love_value", "prologue_cate", "token",
     * "salt" and "prologue_url" keys. It is re-read on every onStartInputView.
     */
    private JSONObject initData;
    /**
     * "time" value of the blob the style pager was last built from; onStartInputView rebuilds the
     * pager only when the stored value differs.
     */
    private int init_time=0;
    /**
     * Category sent as "type_id"; it starts as the first entry of prologue_cate and changes when a
     * category is tapped.
     */
    private int mtype_id;
    /**
     * Handler that runs the repeating heart animation, kept so a newer input view or onDestroy can
     * cancel its pending posts.
     */
    private Handler loveHandler;

    /**
     * Static, so category buttons survive new input views and are shared by every service
     * instance; an empty list triggers loading from preferences or LoadHuashu.
     */
    public static List<HuaShuTypeButtonData> huashuTypeDataList= new ArrayList<>();
    /**
     * Every phrase item; category taps filter it by "type_id", and initHuashu fills it from
     * "ai_huashu" when empty.
     */
    public static JSONArray huashuList= new JSONArray();
    private HuashuAdapter huashuAdapter;

    /**
     * Builds the whole panel each time the system asks for an input view. The order matters:
     * mContext must be set before showFloat, and initData before the love counter, initStyle,
     * initHi and initMemberView read it. mainView is assigned only after the init calls, so the
     * listeners that use it rely on this method having returned.
     */
    @Override
    public View onCreateInputView() {


        mContext=getApplicationContext();
        // The freshly inflated slider rests under the left tab, so the static index must match it
        // or the first tap on the left tab would be ignored.
        optionIndex=0;

        @SuppressLint("InflateParams") View globalView=getLayoutInflater().inflate(R.layout.keyboard_global, null);

        defaultView=globalView.findViewById(R.id.defaultView);

        showFloat();

        SharedPreferences mPrefr = getSharedPreferences("data", Context.MODE_PRIVATE);
        // With no stored value the fallback "{}" parses to an empty object, and the numeric reads
        // below then return 0.
        initData = JSONObject.parseObject(mPrefr.getString("value", "{}"));

        try{
            // Only a positive time replaces init_time; a missing or zero value keeps the previous
            // one, so onStartInputView still compares against the last real build.
            if(initData.getIntValue("time")>0) {
                init_time=initData.getIntValue("time");
            }

            int loveValue=initData.getIntValue("love_value");
            TextView loveText= globalView.findViewById(R.id.love_text);
            // For example, a love_value of 72 shows as "72%".
            loveText.setText(loveValue+"%");

            FrameLayout love= globalView.findViewById(R.id.love);

            // Reposts itself, so the heart animation restarts every 10 s. The loop of an earlier
            // input view is removed here, and the current one in onDestroy.
            if(loveHandler!=null){
                loveHandler.removeCallbacksAndMessages(null);
            }
            Handler handler = new Handler();
            loveHandler=handler;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Animation scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_animation);
                    love.startAnimation(scaleAnimation);
                    handler.postDelayed(this, 10000);
                }
            });

        }catch (Exception e){

        }

        Button copyBtn=(Button) globalView.findViewById(R.id.copy);
        InputMethodManager ime=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        ime.getCurrentInputMethodSubtype();

         copyTextBtn=(Button) globalView.findViewById(R.id.copyText);



        ImageButton closeOptionBtn=(ImageButton) globalView.findViewById(R.id.back);

        // Delete key with auto-repeat. ACTION_DOWN schedules mLongClickRunnable after 200 ms; if
        // the key is still held, that runnable deletes and reposts itself every 100 ms. On
        // ACTION_UP, a press that never reached 200 ms deletes once, and a long press just stops
        // the repeat. Holding for about 450 ms deletes at 200, 300 and 400 ms; a 150 ms tap
        // deletes once on release.
        closeOptionBtn.setOnTouchListener(new View.OnTouchListener() {
            private Handler mHandler;
            private boolean mIsLongClick = false;
            private boolean mIsDeleting = false;
            private View touchedView = null;
            private Runnable mLongClickRunnable = new Runnable() {
                @Override
                public void run() {
                    mIsLongClick = true;
                    if (mIsDeleting) {
                        deleteCharacter(touchedView);
                        mHandler.postDelayed(this, 100); // 连续删除
                    } else {
                        mHandler.removeCallbacks(mLongClickRunnable);
                    }
                }
            };
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchedView = v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A new Handler per press; ACTION_UP removes the runnable from this same
                        // instance, which stops the repeat chain.
                        mHandler = new Handler();
                        mHandler.postDelayed(mLongClickRunnable, 200);
                        mIsDeleting = true;
                        v.setAlpha(0.5f);

                    //模拟点击效果
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setAlpha(1.0f);
                            }
                        }, 100); // 延迟100毫秒恢复透明度

                        return true;
                    case MotionEvent.ACTION_UP:
                        // Removing the pending runnable before checking mIsLongClick means no
                        // further repeat can run after release.
                        mHandler.removeCallbacks(mLongClickRunnable);
                        if (mIsLongClick) {
                            mHandler.removeCallbacks(mLongClickRunnable);
                        } else {
                            deleteCharacter(touchedView);
                        }
                        mIsLongClick = false;
                        mIsDeleting = false;
                        return true;
                }
                return false;
            }

            // Routes through backClick, so each repeat also dims the key and removes either one
            // character before the cursor or the whole selection.
            private void deleteCharacter(View view) {
                backClick(view);
            }
        });


        final View slider = globalView.findViewById(R.id.slider);

        TextView optionLeftTextView=(TextView) globalView.findViewById(R.id.optionLeft);
        TextView optionCenterViewView=(TextView) globalView.findViewById(R.id.optionCenter);
        TextView optionRightTextView=(TextView) globalView.findViewById(R.id.optionRight);

        // Left tab: slides the indicator, clears any text the style adapter holds, restyles the
        // paste button with a white background and a new label, and pulses it. It then hides the
        // phrase controls and shows the edit buttons and style pager. Tapping the tab that is
        // already selected does nothing.
        optionLeftTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(optionIndex!=0){
                // translationX is a pixel offset from the slider's laid-out position: -5 here,
                // slider width + 6 for the center tab and width + 140 for the right tab, so a 120
                // px slider moves to 126 px or 260 px.
                ObjectAnimator animator = ObjectAnimator.ofFloat(slider,"translationX",-5);
                animator.setDuration(300);
                animator.start();
                optionIndex=0;
                optionLeftTextView.setTextColor(getResources().getColor(android.R.color.white));
                optionCenterViewView.setTextColor(getResources().getColor(android.R.color.black));
                optionRightTextView.setTextColor(getResources().getColor(android.R.color.black));

                copyTextBtn.setText("粘贴TA说的话，帮你回");
                // Drops any clipboard text that copyClick passed to the adapter, so text pasted
                // under one tab is not carried into the other.
                myAdapter.setNeedAiText("");

                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setColor(Color.parseColor("#ffffff"));
                    float density = getResources().getDisplayMetrics().density;
                    drawable.setCornerRadius(6 * density);


                    copyTextBtn.setBackground(drawable);
                    copyTextBtn.setTextColor(Color.parseColor("#000000"));

                    // Shrinks and fades the button to half size over 200 ms, then withEndAction
                    // grows it back to full opacity and size over another 200 ms.
                    copyTextBtn.animate()
                            .alpha(0f) // 淡出
                            .scaleX(0.5f) // 缩小
                            .scaleY(0.5f) // 缩小
                            .setDuration(200) // 动画持续时间
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    copyTextBtn.animate()
                                            .alpha(1f) // 淡入
                                            .scaleX(1f) // 恢复正常大小
                                            .scaleY(1f) // 恢复正常大小
                                            .setDuration(200) // 动画持续时间
                                            .start();
                                }
                            })
                            .start();

                    // initHuashu leaves huaShuPageView null when no phrases are stored, so these
                    // controls only exist to hide once it has built the pager.
                    if(huaShuPageView!=null){
                        huaShuPageView.setVisibility(View.GONE);
                        huaShuTypeView.setVisibility(View.GONE);
                        View huashuDelView=globalView.findViewById(R.id.huashuDel);
                        View huashuClearView=globalView.findViewById(R.id.huashuClear);
                        View huashuSendView=globalView.findViewById(R.id.huashuSend);
                        huashuDelView.setVisibility(View.GONE);
                        huashuClearView.setVisibility(View.GONE);
                        huashuSendView.setVisibility(View.GONE);
                    }

                    View backView=globalView.findViewById(R.id.back);
                    View sendView=globalView.findViewById(R.id.send);
                    View clearView=globalView.findViewById(R.id.clear);
                    View copyView=globalView.findViewById(R.id.copy);
                    backView.setVisibility(View.VISIBLE);
                    sendView.setVisibility(View.VISIBLE);
                    clearView.setVisibility(View.VISIBLE);
                    copyView.setVisibility(View.VISIBLE);

                    copyTextBtn.setVisibility(View.VISIBLE);
                    styleViewPager.setVisibility(View.VISIBLE);
                }
            }
        });

        // Center tab: same sequence as the left tab but with a green background and text color and
        // its own label; the slider's width is read at click time, after layout has run.
        optionCenterViewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(optionIndex!=1){
                    ObjectAnimator animator = ObjectAnimator.ofFloat(slider, "translationX", slider.getWidth()+6);
                    animator.setDuration(300);
                    animator.start();
                    optionIndex=1;
                    optionLeftTextView.setTextColor(getResources().getColor(android.R.color.black));
                    optionRightTextView.setTextColor(getResources().getColor(android.R.color.black));
                    optionCenterViewView.setTextColor(getResources().getColor(android.R.color.white));

                    copyTextBtn.setText("粘贴你想说的话，帮你润色");
                    myAdapter.setNeedAiText("");

                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setColor(Color.parseColor("#f4ffe8"));
                    float density = getResources().getDisplayMetrics().density;
                    drawable.setCornerRadius(6 * density);

                    copyTextBtn.setBackground(drawable);
                    copyTextBtn.setTextColor(Color.parseColor("#80c930"));

                    copyTextBtn.animate()
                            .alpha(0f) // 淡出
                            .scaleX(0.5f) // 缩小
                            .scaleY(0.5f) // 缩小
                            .setDuration(200) // 动画持续时间
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    copyTextBtn.animate()
                                            .alpha(1f) // 淡入
                                            .scaleX(1f) // 恢复正常大小
                                            .scaleY(1f) // 恢复正常大小
                                            .setDuration(200) // 动画持续时间
                                            .start();
                                }
                            })
                            .start();

                    if(huaShuPageView!=null) {

                        huaShuPageView.setVisibility(View.GONE);
                        huaShuTypeView.setVisibility(View.GONE);

                        View huashuDelView = globalView.findViewById(R.id.huashuDel);
                        View huashuClearView = globalView.findViewById(R.id.huashuClear);
                        View huashuSendView = globalView.findViewById(R.id.huashuSend);

                        huashuDelView.setVisibility(View.GONE);
                        huashuClearView.setVisibility(View.GONE);
                        huashuSendView.setVisibility(View.GONE);

                    }
                    View backView=globalView.findViewById(R.id.back);
                    View sendView=globalView.findViewById(R.id.send);
                    View clearView=globalView.findViewById(R.id.clear);
                    View copyView=globalView.findViewById(R.id.copy);
                    backView.setVisibility(View.VISIBLE);
                    sendView.setVisibility(View.VISIBLE);
                    clearView.setVisibility(View.VISIBLE);
                    copyView.setVisibility(View.VISIBLE);

                    copyTextBtn.setVisibility(View.VISIBLE);


                    styleViewPager.setVisibility(View.VISIBLE);
                }
            }
        });
        // Right tab: loads phrase data if missing, shows the phrase pager, category bar and its
        // own delete, clear and send buttons, and hides the edit buttons, paste button and style
        // pager.
        optionRightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(optionIndex!=2){
                    ObjectAnimator animator = ObjectAnimator.ofFloat(slider, "translationX", slider.getWidth()+140);
                    animator.setDuration(300);
                    animator.start();
                    optionIndex=2;
                    optionLeftTextView.setTextColor(getResources().getColor(android.R.color.black));
                    optionCenterViewView.setTextColor(getResources().getColor(android.R.color.black));
                    optionRightTextView.setTextColor(getResources().getColor(android.R.color.white));
                    // Reloads when there are no categories or the phrase adapter was never built.
                    // Clearing first makes initHuashuType refill the list from the stored
                    // "ai_huashu" entry instead of appending to entries already present.
                    // LoadHuashu is started with the shared adapter, and any exception from
                    // rebuilding on globalView is swallowed.
                    if(huashuTypeDataList.size()==0||huashuAdapter==null){
                        huashuTypeDataList.clear();
                        Context context=getApplicationContext();
                        new LoadHuashu().loadData(
                                context,
                                initData,
                                huashuTypeAdapter
                        );
                        initHuashuType(mainView);
                        try {
                            initHuashuType(globalView);
                            initHuashu(globalView,null);
                        }catch (Exception e){

                        }
                    }
                    if(huaShuPageView!=null) {
                        huaShuPageView.setVisibility(View.VISIBLE);
                        huaShuTypeView.setVisibility(View.VISIBLE);
                        View huashuDelView = globalView.findViewById(R.id.huashuDel);
                        View huashuClearView = globalView.findViewById(R.id.huashuClear);
                        View huashuSendView = globalView.findViewById(R.id.huashuSend);

                        huashuDelView.setVisibility(View.VISIBLE);
                        huashuClearView.setVisibility(View.VISIBLE);
                        huashuSendView.setVisibility(View.VISIBLE);
                    }
                    View backView=globalView.findViewById(R.id.back);
                    View sendView=globalView.findViewById(R.id.send);
                    View clearView=globalView.findViewById(R.id.clear);
                    View copyView=globalView.findViewById(R.id.copy);
                    backView.setVisibility(View.GONE);
                    sendView.setVisibility(View.GONE);
                    clearView.setVisibility(View.GONE);
                    copyView.setVisibility(View.GONE);

                    copyTextBtn.setVisibility(View.GONE);


                    styleViewPager.setVisibility(View.GONE);
                }
            }
        });



        // Requests a new layout pass for the whole view tree after the listeners are attached.
        globalView.requestLayout();

        // Every init call below reads initData or preferences, so they must run after the blob is
        // parsed above.
        initStyle(globalView);
        initHi(globalView);


        initHuashuType(globalView);
        initHuashu(globalView,null);

        initMemberView(globalView);

        mainView=globalView;



        // Still empty after initHuashuType tried the stored "ai_huashu" entry, so the categories
        // are requested through LoadHuashu.
        if(huashuTypeDataList.size()==0){
            Context context=getApplicationContext();
            new LoadHuashu().loadData(
                    context,
                    initData,
                    huashuTypeAdapter
            );
        }


        return globalView;
    }

    /**
     * Sets up the opening-lines panel: pull-to-refresh and scrolling to the bottom load pages of
     * the selected category, tapping a category switches category, and tapping a line replaces the
     * field's text with it. prologue_cate must hold at least one entry, because get(0) below
     * throws on an empty array. The first page loads one second after setup.
     */
    public void initHi(View globalView){
        hiView=(ConstraintLayout) globalView.findViewById(R.id.hiView);
        categoryListView= globalView.findViewById(R.id.categoryListView);
        conListView= globalView.findViewById(R.id.conListView);
        refreshLayout= globalView.findViewById(R.id.refresh_listView);
        refreshLayout.setColorSchemeColors(Color.BLACK);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh during a running load is ignored; the spinner it shows is stopped by
                // that load's handler.
                if(!isLoading){
                    isLoading=true;
                    conIndex=1;
                    loadPrologue(mtype_id);
                }
            }
        });

        conListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

                // Fires when scrolling stops with the last row visible. With 20 rows, a last
                // visible position of 19 requests page conIndex + 1; with an empty list both sides
                // are -1, so an idle event there also requests the next page.
                if (i == SCROLL_STATE_IDLE && conListView.getLastVisiblePosition() == conListView.getCount() - 1) {
                    // 滑动到了底部，加载更多数据
                    if(!isLoading){
                        isLoading=true;
                        loadMoreData();
                    }

                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        JSONArray categoryListArray=initData.getJSONArray("prologue_cate");



        CategoryAdapter categoryListAdapter=new CategoryAdapter(globalView.getContext(), R.layout.category_list_item,categoryListArray);
        categoryListView.setAdapter(categoryListAdapter);



        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps are ignored during a load so the highlighted category always matches the
                // rows that arrive.
                if(isLoading){
                    return;
                }
                categoryListAdapter.setCurrentItem(position);
                categoryListAdapter.setClick(true);
                categoryListAdapter.notifyDataSetChanged();
                JSONObject item = (JSONObject) categoryListArray.get(position);

                // The tapped category's "type_id" becomes mtype_id, and the page restarts at 1 so
                // its rows replace the previous category's rows.
                mtype_id=item.getIntValue("type_id");

                isLoading=true;
                conIndex=1;
                loadPrologue(mtype_id);
            }
        });

        conAdapter=new ConAdapter(globalView.getContext(), R.layout.content_list_item,conDatas);
        conListView.setAdapter(conAdapter);

        conListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Reads conDatas rather than the adapter's own copy; the positions line up
                    // because the handler copies conDatas into the adapter in the same order.
                    JSONObject item = (JSONObject) conDatas.get(position);
                    InputConnection ic = getCurrentInputConnection();
                    if (ic == null) return;

                    // deleteSurroundingText(len, MAX) removes len chars before the cursor and all
                    // chars after it. The chosen line is then committed with the cursor
                    // after it.
                    CharSequence currentText = ic.getTextBeforeCursor(Integer.MAX_VALUE, 0);
                    if (currentText == null) return;

                    // 获取当前文本的长度
                    int currentTextLength = currentText.length();

                    // 删除当前所有文字
                    ic.deleteSurroundingText(currentTextLength, Integer.MAX_VALUE);

                    // 提交新的文本
                    ic.commitText(item.getString("content"), 1);

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        // The first category is the default, and the delayed load below fetches its first page.
        mtype_id = ((JSONObject) categoryListArray.get(0)).getIntValue("type_id");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPrologue(mtype_id);
            }
        }, 1000); // 延迟一秒

    }


    private ConAdapter conAdapter;

    /**
     * Builds a new MyAdapter from initData for the style pager, replacing any earlier one;
     * onStartInputView calls this again when the stored time changes. The adapter's callbacks
     * either insert text at the cursor or empty the field through flushText.
     */
    public void initStyle(View globalView){

        myAdapter =new MyAdapter(initData,globalView.getContext(),globalView);
        styleViewPager =(ViewPager) globalView.findViewById(R.id.viewPage);
        styleViewPager.setAdapter(myAdapter);
        myAdapter.setLoadAiCallback(new MyAdapter.loadAiCallback(){
            @Override
            public  void loadText(String text){
                try {
                    // getCurrentInputConnection returns null when no field is bound; the exception
                    // that follows is swallowed, so nothing is inserted.
                    InputConnection ic =getCurrentInputConnection();
                    // Finishing any composition first keeps the new text from replacing characters
                    // the user was still composing.
                    ic.finishComposingText();
                    // A positive newCursorPosition counts from the end of the composing text. A
                    // value of 1 puts the cursor right after the text.
                    ic.setComposingText(text, 1);
                    ic.finishComposingText();
                }catch (Exception e){

                }
            }
            @Override
            public void clearText(){
                //清空所有文字
                try {
                    flushText();
                }catch (Exception e){
                    // 处理异常
                    e.printStackTrace();
                }
            }
        });
    }




    /**
     * 加在更多回复内容
     * */
    public void loadMoreData(){
        // The caller must already have set isLoading. After pages 1 and 2 have loaded, this
        // requests page 3, whose rows are appended.
        conIndex+=1;
        loadPrologue(mtype_id);
    }
    /**
     * 加在破冰回复内容
     * */
    public void loadPrologue(int type_id){


        // Created on the calling main thread, so handleMessage runs there and may touch the
        // adapter and spinner. It copies conDatas into the adapter, clears isLoading and stops the
        // spinner, and runs after every request, including failed ones.
        Handler conHandler=new Handler(){
            public void handleMessage(Message msg){
                if(conAdapter!=null){
                    conAdapter.clear();
                    conAdapter.addAll(conDatas);
                    conAdapter.notifyDataSetChanged();
                }
                isLoading=false;
                refreshLayout.setRefreshing(false);
            }
        };

        // Worker thread: POSTs a form body to prologue_url with token, time, key and app headers,
        // then parses the JSON reply and takes its "data" array. conIndex 2 with type 5 sends
        // "page=2&type_id=5".
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token=initData.getString("token");
                String salt=initData.getString("salt");
                String promptUrl=initData.getString("prologue_url");

                BufferedReader reader = null;
                HttpURLConnection connection=null;
                try{
                    String param="page="+conIndex+"&type_id="+type_id;

                    URL url=new URL(promptUrl);

                    // https 使用系统默认的证书与主机名校验
                    connection = (HttpURLConnection)url.openConnection();
                    // Unix time in seconds; for example, 1234567890123 ms becomes "1234567890".
                    // The same string is sent as the "time" header and used to derive the key.
                    String time=String.valueOf(System.currentTimeMillis() / 1000);
                    // key is the md5 helper's result for the time string followed by salt, so each
                    // request carries a value derived from its own timestamp.
                    String key=AbstractNineGridLayout.md5(time+salt);
                    connection.setRequestProperty("token",token);
                    connection.setRequestProperty("time",time);
                    connection.setRequestProperty("key",key);
                    connection.setRequestProperty("app","keyboard");

                    connection.setRequestMethod("POST");
                    // Waits at most 5 s to connect and 60 s for data.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(60000);
                    connection.setDoOutput(true);

                    OutputStream outputStream=connection.getOutputStream();
                    outputStream.write(param.getBytes("UTF-8"));
                    outputStream.flush();
                    outputStream.close();

                    // For an error status, getInputStream below throws an IOException, which is
                    // caught, so conDatas stays unchanged.
                    connection.getResponseCode();
                    reader=new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder response=new StringBuilder();
                    String line;
                    while((line=reader.readLine())!=null){
                        response.append(line);
                    }

                    String responseText=response.toString();
                    JSONObject jsonObject=JSON.parseObject(responseText);
                    JSONArray dataArray=jsonObject.getJSONArray("data");
                    // An empty page changes nothing, so a refresh that returns no rows keeps the
                    // old ones. A reply without "data" makes getJSONArray return null, and the
                    // size call then throws into the catch.
                    if(dataArray.size()>0){

                        if(conIndex==1){
                            // Page 1 replaces the array reference, and later pages append to it;
                            // the handler reads the result only after the message is sent.
                            conDatas=dataArray;
                        }else{
                            conDatas.addAll(dataArray);
                        }
                        
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }finally {
                    if(reader!=null){
                        try {
                            reader.close();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Both branches send one empty message, so the handler clears isLoading and
                    // stops the spinner even when the request failed before a connection existed.
                    if(connection!=null){
                        connection.disconnect();
                        Message msg=Message.obtain();
                        conHandler.sendMessage(msg);
                    }else{
                        Message msg=Message.obtain();
                        conHandler.sendMessage(msg);
                    }

                }

            }
        }).start();
    }
    /**
     * 加载话术内容
     * */

    public void initHuashu(View globalView, JSONArray jsonArray){

        // Builds the phrase pager from jsonArray, or from all phrases when jsonArray is null. The
        // first null call with an empty cache loads "ai_huashu" from preferences and keeps its
        // data.item array in huashuList. It returns without touching the pager when nothing is
        // stored or no phrases exist, so huaShuPageView can stay null. Every call that gets past
        // those checks creates a new HuashuAdapter.
        JSONArray huashuArray=null;

        // The cache is reloaded only when it is empty and no subset was passed; a category tap
        // always passes a subset.
        if(huashuList.size()<=0&&jsonArray==null){
            SharedPreferences huashu_preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
            String huashuDatas =huashu_preferences.getString("ai_huashu", null);
            if(huashuDatas==null){
                return;
            }
            JSONObject jsonObject=JSONObject.parseObject(huashuDatas);
            huashuArray=(jsonObject.getJSONObject("data")).getJSONArray("item");
            huashuList=huashuArray;
        }

        // Only an empty huashuList stops here; a category with no phrases passes an empty
        // jsonArray and still gets a pager with no pages.
        if(huashuList.size()==0){
            return;
        }
        JSONArray finalJsonArray;
        if(jsonArray==null){
            finalJsonArray=huashuList;
        }else{
            finalJsonArray=jsonArray;
        }
        huashuAdapter =new HuashuAdapter(finalJsonArray,initData,globalView.getContext(),globalView);
        huaShuPageView =(ViewPager) globalView.findViewById(R.id.huashuPage);
        huaShuPageView.setAdapter(huashuAdapter);
        huashuAdapter.setLoadAiCallback(new HuashuAdapter.loadAiCallback(){
            @Override
            public  void loadText(String text){
                try {
                    InputConnection ic =getCurrentInputConnection();
                    ic.finishComposingText();
                    // A newCursorPosition above 0 counts from the end of the text, with 1 meaning
                    // right after it; passing the text length asks for length minus one characters
                    // beyond the end, which equals 1 only for single-character text.
                    ic.setComposingText(text, text.length());
                    ic.finishComposingText();
                }catch (Exception e){

                }
            }
            @Override
            public void clearText(){
                //清空所有文字
                try {
                        flushText();
                }catch (Exception e){
                    // 处理异常
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Runs each time a field gets the keyboard: re-reads the settings blob, rebuilds the style
     * pager only when the view exists and the stored time changed, and retries the membership
     * panel if it has not been built.
     */
    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        Log.e("onStartInputView","onStartInputView");
        SharedPreferences mPrefr = getSharedPreferences("data", Context.MODE_PRIVATE);
        JSONObject temData= JSONObject.parseObject(mPrefr.getString("value", "{}"));
        initData=temData;
        if(myAdapter!=null){
            if(initData.getIntValue("time")!=init_time){
                initStyle(mainView);
                init_time=initData.getIntValue("time");
            }
        }

        if(memberView==null){
            initMemberView(mainView);
        }
    }
    @Override
    public void onDestroy() {
        // Cancels the self-reposting heart animation so it does not keep running after the service
        // is destroyed.
        if(loveHandler!=null){
            loveHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateCandidatesView() {
        TextView textView=new TextView(this.getBaseContext());
        textView.setText("fdsfdsf");
        return textView;
    }








    /**
     * Dims the view for 100 ms, then passes "style" with id 0 and empty text to
     * ClipBoardUtil.backApp; loveClick, setClick and storeClick follow the same pattern with
     * "love", "sort" and "store".
     */
    public void logoClick(View view){

        view.setAlpha(0.5f);


        // 模拟点击效果
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1.0f);
            }
        }, 100); // 延迟100毫秒恢复透明度

        ClipBoardUtil.backApp(mContext,"style",0,"");
    }

    public void qieClick(View view){

        view.setAlpha(0.5f);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1.0f);
            }
        }, 100); // 延迟100毫秒恢复透明度

        // Opens the system picker for choosing another keyboard.
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showInputMethodPicker();
    }

    public void loveClick(View view){

        view.setAlpha(0.5f);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1.0f);
            }
        }, 100); // 延迟100毫秒恢复透明度

        ClipBoardUtil.backApp(mContext,"love",0,"");
    }

    public void hiClick(View view){


        view.setAlpha(0.5f);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1.0f);
            }
        }, 100); // 延迟100毫秒恢复透明度

        // Swaps the default panel for the opening-lines panel; hiBackClick swaps them back.
        defaultView.setVisibility(View.GONE);
        hiView.setVisibility(View.VISIBLE);
    }

    public void memuClick(View view){

        view.setAlpha(0.5f);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1.0f);
            }
        }, 50); // 延迟50毫秒恢复透明度

        // Passes the first clipboard item's text with "float_search"; an empty clipboard or an
        // item without text passes "".
        ClipboardManager clipboard=(ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip=clipboard.getPrimaryClip();
        String clipDataStr = "";
        if (clip != null && clip.getItemCount() > 0) {
            // 获取剪贴板数据中的第一个项目
            ClipData.Item item = clip.getItemAt(0);
            // 从项目中获取文本内容
            CharSequence clipData = item.getText();
            // A clip item without text sends "", as does an empty clipboard.
            clipDataStr = clipData == null ? "" : clipData.toString();
        }
        ClipBoardUtil.backApp(mContext,"float_search",0,clipDataStr);

    }

    public void setClick(View view){

        view.setAlpha(0.5f);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1.0f);
            }
        }, 50); // 延迟50毫秒恢复透明度

        ClipBoardUtil.backApp(mContext,"sort",0,"");
    }

    public void storeClick(View view){

        view.setAlpha(0.5f);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1.0f);
            }
        }, 50); // 延迟50毫秒恢复透明度

        ClipBoardUtil.backApp(mContext,"store",0,"");
    }

    /**
     * Shows the first clipboard item's text on the paste button and hands it to the style adapter;
     * an item without text shows a toast instead, and an empty clipboard does nothing.
     */
    public void copyClick(View view){
        view.setAlpha(0.5f);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1.0f);
            }
        }, 100); // 延迟100毫秒恢复透明度

        ClipboardManager clipboard=(ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip=clipboard.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            // 获取剪贴板数据中的第一个项目
            ClipData.Item item = clip.getItemAt(0);
            // 从项目中获取文本内容
            CharSequence clipData = item.getText();
                  if(clipData!=null){
                      copyTextBtn.setText(clipData.toString());
                      myAdapter.setNeedAiText(clipData.toString());
                  }else{
                      Toast.makeText(this,"请粘贴Ta说的话",Toast.LENGTH_SHORT).show();
                  }
        }

    }

    public void backClick(View view){

        view.setAlpha(0.5f);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1.0f);
            }
        }, 100); // 延迟100毫秒恢复透明度

        // With nothing selected, one character before the cursor is deleted; with a selection,
        // committing "" replaces it. getSelectedText also returns null when the editor cannot
        // report a selection, which falls back to the single-character delete.
        InputConnection ic =getCurrentInputConnection();
        CharSequence seTextPositive=ic.getSelectedText(0);
        if(seTextPositive==null){
            ic.deleteSurroundingText(1, 0);
        }else{
            ic.commitText("", 1);
        }
    }

    public  void refreshClick(View view){

        view.setAlpha(0.5f);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1.0f);
            }
        }, 100); // 延迟100毫秒恢复透明度

        // Like pull-to-refresh, it restarts the current category at page 1 unless a load is
        // already running.
        if(!isLoading){
            isLoading=true;
            conIndex=1;
            loadPrologue(mtype_id);
        }

    }

    public void clearClick(View view){

        view.setAlpha(0.5f);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1.0f);
            }
        }, 100); // 延迟100毫秒恢复透明度
        // The finally block resets the paste button label and the adapter's text even when
        // flushText throws, for example with no field bound.
        try {
            flushText();
        }catch (Exception e){

        }finally {
            copyTextBtn.setText("请粘贴Ta说的话");
            myAdapter.setNeedAiText("");
        }

    }

    /**
     * Empties the field. It sets the selection to 0..1000, composes and commits a single space,
     * then measures everything before the cursor and deletes that many characters plus all text
     * after the cursor. It throws when no field is bound, and every caller catches that.
     */
    public void flushText()throws Exception{
        InputConnection ic =getCurrentInputConnection();
        ic.setSelection(0,1000);
        ic.finishComposingText();
        ic.setComposingText(" ", 0);
        ic.finishComposingText();
        CharSequence currentText=ic.getTextBeforeCursor(Integer.MAX_VALUE, 0);
        if (currentText != null) {
            // 获取当前输入框中文本的长度
            // 向后删除所有文字，删除长度为文本长度
            ic.deleteSurroundingText(currentText.length(), Integer.MAX_VALUE);
        } else {
            // 如果当前输入框中没有文本，向后删除所有文字，删除长度为0
            ic.deleteSurroundingText(0, Integer.MAX_VALUE);
        }

    }

    public void sendClick(View view){

        view.setAlpha(0.5f);


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1.0f);
            }
        }, 100); // 延迟100毫秒恢复透明度

        // performEditorAction receives only the action id; the field's own editor decides what
        // sending does.
        InputConnection ic =getCurrentInputConnection();
        EditorInfo editorInfo= new EditorInfo();
        editorInfo.actionId = EditorInfo.IME_ACTION_SEND;
        editorInfo.actionLabel = "发送";
        ic.performEditorAction(editorInfo.actionId);
    }

    public void hiBackClick(View view){


        view.setAlpha(0.5f);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1.0f);
            }
        }, 100); // 延迟100毫秒恢复透明度

        defaultView.setVisibility(View.VISIBLE);
        hiView.setVisibility(View.GONE);
    }


    public void showFloat(){
        // Float resolves to a class in this package, not java.lang.Float, because package members
        // shadow java.lang names. It needs mContext, which onCreateInputView sets first.
        Float.getInstance(mContext).show();
    }


    public void huashuClick(View view){

        view.setAlpha(0.5f);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1.0f);
            }
        }, 100); // 延迟100毫秒恢复透明度
        // Hides the default panel and rebuilds the phrase bar and pager on mainView; huashuBack
        // shows the default panel again.
        defaultView.setVisibility(View.GONE);

        initHuashuType(mainView);
        initHuashu(mainView,null);
    }

    public void huashuBack(View view){

        view.setAlpha(0.5f);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1.0f);
            }
        }, 100); // 延迟100毫秒恢复透明度

        defaultView.setVisibility(View.VISIBLE);
    }


    /**
     * Builds up to three membership rows from the stored "member_config" list, highlights the
     * first, and wires the close and buy buttons. A missing config returns after memberView is
     * set, so later calls skip the build. For price 19.9 and cost 39.9, the save figure is (int)
     * 20.0 = 20, and the discount is 100 - (int) 49.87 = 51%.
     */
    public void initMemberView(View globalView){

        if(memberView!=null){
            return;
        }

        memberView = globalView.findViewById(R.id.memberView);
        LinearLayout memberShipsLayout = globalView.findViewById(R.id.memberships_layout);

        SharedPreferences member_preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        String memberConfig =member_preferences.getString("member_config", null);

        if(memberConfig==null){
            return;
        }

        memberships=new ArrayList<Membership>();
        JSONObject jsonObject= JSONObject.parseObject(memberConfig);
        JSONArray mList=jsonObject.getJSONArray("list");
        for(int i=0;i<mList.size();i++){
            // Keeps only the first three entries (indices 0 to 2); the loop still walks the rest
            // without using them.
            if(i<=2){
                JSONObject model=mList.getJSONObject(i);
                int id=model.getIntValue("id");
                String levelName=model.getString("level_name");
                float price=model.getFloat("price");
                float cost=model.getFloat("cost");
                String save="立减"+((int) (cost-price));
                String discount="立省"+(100-((int) (price*100/cost)))+"%";
                memberships.add(new Membership(levelName, save, price,discount,id));
            }

        }

        // 加载和显示会员项
        LayoutInflater inflater = LayoutInflater.from(this);
        for (Membership membership : memberships) {
            View membershipView = inflater.inflate(R.layout.membership_item, memberShipsLayout, false);

            // 获取各个 TextView
            TextView prodcutDiscount = membershipView.findViewById(R.id.prodcut_discount);
            TextView prodcutName = membershipView.findViewById(R.id.prodcut_name);
            TextView prodcutPrice = membershipView.findViewById(R.id.prodcut_price);
            TextView prodcutSave = membershipView.findViewById(R.id.prodcut_save);

            // 设置每个 TextView 的文本
            prodcutDiscount.setText(membership.getDiscount());
            prodcutName.setText(membership.getName());
            prodcutPrice.setText("¥"+membership.getPrice());
            prodcutSave.setText(membership.getSave());

            // The first row built gets the selection background, so buy has a row to read before
            // any tap.
            if(selectedMemberView==null){
                membershipView.setBackgroundResource(R.drawable.selection_indicator);
                selectedMemberView=membershipView;
            }
            membershipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // 取消之前选中的 LinearLayout 的选中状态
                    if (selectedMemberView != null) {
                        selectedMemberView.setBackgroundResource(R.drawable.rounded_corner); // 恢复默认背景
                    }
                    // 设置当前 LinearLayout 的选中状态
                    view.setBackgroundResource(R.drawable.selection_indicator); // 设置选中背景
                    // 更新选中的 LinearLayout
                    selectedMemberView = view;
                }
            });

            // 将 membershipView 添加到父布局中
            memberShipsLayout.addView(membershipView);
        }

        Button close= globalView.findViewById(R.id.close_button);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.setAlpha(0.5f);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setAlpha(1.0f);
                    }
                }, 100); // 延迟100毫秒恢复透明度


                memberView.setVisibility(View.GONE);
                defaultView.setVisibility(View.VISIBLE);
            }
        });

        Button buy= globalView.findViewById(R.id.member_buy);

        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.setAlpha(0.5f);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setAlpha(1.0f);
                    }
                }, 100); // 延迟100毫秒恢复透明度

                // The chosen level is found by matching the row's displayed name, so two levels
                // with the same name resolve to the first one in the list.
                TextView prodcutName = selectedMemberView.findViewById(R.id.prodcut_name);
                String selectedProductName = prodcutName.getText().toString();
                Membership selectedMembership = null;

                for (Membership membership : memberships) {
                    if (selectedProductName.equals(membership.getName())) {
                        selectedMembership = membership;
                        break;
                    }
                }

                if(selectedMembership==null){
                    return;
                }
                int membershipId= selectedMembership.getId();
                try {
                    ClipBoardUtil.clear(mContext);
                } catch (Exception e) {

                }
                // Clears the clipboard, ignoring failures, then passes the id both as a number and
                // as text; id 7 becomes backApp(..., "buy", 7, "7").
                ClipBoardUtil.backApp(mContext,"buy",membershipId,membershipId+"");

            }
        });
    }

    /**
     * Sets up the horizontal category bar. When the static list is empty it fills it from the
     * stored "ai_huashu" data.type_list, and a click filters huashuList by the category id and
     * rebuilds the pager. For types [A id 0, B id 3, C id 4], the list holds B and C, and tapping
     * position 0 shows only phrases with type_id 3.
     */
    public void initHuashuType(View view){

        huaShuTypeView= view.findViewById(R.id.huashuType);

        // 创建水平方向的 LinearLayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        huaShuTypeView.setLayoutManager(layoutManager);

        if(huashuTypeDataList.size()<=0){
            SharedPreferences huashu_preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
            String huashuTypeDatas =huashu_preferences.getString("ai_huashu", null);
            if(huashuTypeDatas==null){
                return;
            }

            JSONObject jsonObject= JSONObject.parseObject(huashuTypeDatas);
            JSONObject huashuObj=jsonObject.getJSONObject("data");
            // This local huashuList shadows the static field for the rest of the block; the static
            // phrase cache is left untouched here.
            JSONArray huashuList=huashuObj.getJSONArray("type_list");

            for (int i=0;i<huashuList.size();i++){
                JSONObject model=huashuList.getJSONObject(i);
                String title=model.getString("title");
                // The first entry is always skipped, as is any entry whose title equals the
                // literal checked here.
                if(i>0&&!title.equals("全部")){
                    huashuTypeDataList.add(new HuaShuTypeButtonData(model.getString("title"), model.getIntValue("id")));
                }
            }

        }

        huashuTypeAdapter.setDataList(huashuTypeDataList);

        // 设置按钮点击事件的监听器
        HuaShuTypeButtonAdapter.OnButtonClickListener listener=new HuaShuTypeButtonAdapter.OnButtonClickListener() {
            @Override
            public void onButtonClick(int position) {
                // 处理按钮点击事件
                int id=huashuTypeDataList.get(position).getId();
                huaShuTypePosition=position;

                JSONArray typeHuashuList=new JSONArray();
                // The local array is out of scope here, so this loop reads the static phrase
                // cache.
                for(int i=0;i<huashuList.size();i++){
                    JSONObject jsonObject=huashuList.getJSONObject(i);
                    if(jsonObject.getIntValue("type_id")==id){
                        typeHuashuList.add(jsonObject);
                    }
                }
                // Rebuilds on mainView rather than the view passed in, so it targets the most
                // recently created layout.
                initHuashu(mainView,typeHuashuList);

            }
        };

        huashuTypeAdapter.setOnButtonClickListener(listener);

        huaShuTypeView.setAdapter(huashuTypeAdapter);
    }



}
