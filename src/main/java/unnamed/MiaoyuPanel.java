/*
 * Shows a keyboard panel with phrase categories on one list and the items of the chosen category
 * on another, both driven by the app's init data. loadCategory first renders any cached content,
 * then fetches fresh data unless the cached entry is fresh. requestSeq lets onCacheResult drop
 * callbacks that arrive after a newer load or after detaching. While attached, a receiver for the
 * cache-updated action is registered with the host context. The clear, send and back buttons get
 * touch listeners that hold this panel.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solravex.imemodule.R;
import com.solravex.imemodule.application.ImeSdkApplication;
import com.solravex.imemodule.data.theme.ThemeColorConfig;
import com.solravex.imemodule.data.theme.Theme;
import com.solravex.imemodule.data.theme.ThemeManager;

public final class MiaoyuPanel extends KeyboardHeightView {
    public final Context hostContext;
    public final InputView imeHost;
    /**
     * Set true while a fetch started by loadCategory is outstanding, and false when no fetch is
     * needed or an accepted result arrives.
     */
    public Boolean loading = false;
    public ListView categoryList;
    public ListView contentList;
    public View rootView;
    public JSONObject initData;
    /**
     * The category currently shown; onCacheResult drops results for any other type.
     */
    public int typeId;
    /**
     * Backing array shared with contentAdapter; showContent replaces its items in place, so the
     * adapter sees them after notifyDataSetChanged without being rebound.
     */
    public final JSONArray contentItems = new JSONArray();
    public ContentListAdapter contentAdapter;
    public final MiaoyuCacheManager cacheManager;
    public GradientDrawable backgroundDrawable;
    public Theme theme = null;

    private static final String ACTION_MIAOYU_CACHE_UPDATED = "com.solravex.imemodule.action.MIAOYU_CACHE_UPDATED";
    /**
     * Bumped on each loadCategory call and on detach; a callback applies only if the number it
     * captured still equals this value.
     */
    public int requestSeq = 0;
    /**
     * Keeps repeated attaches from registering the receiver twice and detach from unregistering a
     * receiver that isn't registered.
     */
    public boolean registered = false;
    public final MiaoyuCacheReceiver cacheReceiver = new MiaoyuCacheReceiver(this);


    public MenuMode getMenuMode() {
        return MenuMode.Miaoyu;
    }

    public MiaoyuPanel(Context context, InputView imeHost) {
        super(context, imeHost);
        this.hostContext = context;
        this.imeHost = imeHost;
        this.cacheManager = MiaoyuCacheManager.getInstance(context);
        initViews();
    }

    public final void initViews() {
        try {
            // theme must be set before styleButtons runs, because that method reads this.theme for
            // its colors.
            theme = ThemeManager.getCurrentTheme();
            // Inflated without a parent, so its layout params come from the addView call at the
            // end.
            rootView = LayoutInflater.from(hostContext).inflate(R.layout.miaoyu_layout, null, false);
            bindViews(rootView);
            styleButtons(rootView);
            backgroundDrawable = new GradientDrawable();
            {
                ThemeColorConfig config = ThemeManager.colorConfig;
                if (config.roundedBackground.getValue()) {
                    // The radius value is truncated to a whole number, so 12.7 becomes 12.
                    float radius = config.cornerRadius.getValue().intValue();
                    backgroundDrawable.setColor(ThemeManager.getCurrentTheme().getBackgroundColor());
                    backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
                    backgroundDrawable.setCornerRadius(radius);
                }
            }

            // addView throws for a view that already has a parent, so any existing parent is
            // removed first.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            addView(rootView, new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT));
        } catch (Exception e) {
            // Any failure leaves the panel without its content view; only the stack trace is
            // printed.
            e.printStackTrace();
        }
    }


    public final void styleButtons(View root) {
        Context context = getContext();
        Theme theme = this.theme;
        float cornerRadius = 10f;
        // This drawable is also set on the back button, so the clear and back buttons share one
        // drawable object.
        GradientDrawable clearDrawable = RoundedDrawableFactory.createRoundedRect(
                context,
                theme.getKeyColor(),
                cornerRadius
        );

        Button clearBtn = root.findViewById(R.id.hiClear);
        clearBtn.setBackground(clearDrawable);
        clearBtn.setTextColor(theme.getTextColor());
        clearBtn.setOnTouchListener(new ClearSurroundingTouchListener(this));

        Button sendBtn = root.findViewById(R.id.hiSend);
        sendBtn.setBackground(RoundedDrawableFactory.createRoundedRect(
                getContext(),
                theme.getAccentColor(),
                cornerRadius
        ));
        sendBtn.setTextColor(theme.getTextColor());
        sendBtn.setOnTouchListener(new ConfirmTouchListener2(this));

        ImageView backBtn = root.findViewById(R.id.hiBack);
        backBtn.setBackground(clearDrawable);
        backBtn.setOnTouchListener(new LongPressTouchListener(this));
    }

    public final void bindViews(View rootView) {
        // Any exception, such as a first category entry that is not a JSON object, silently stops
        // binding wherever it happened.
        try {
            // Init data is read again here, so refresh picks up config that arrived after
            // construction.
            initData = ImeSdkApplication.getInitData();
            categoryList = rootView.findViewById(R.id.categoryListView);
            contentList = rootView.findViewById(R.id.conListView);
            contentList.setOnScrollListener(new ListScrollListener(this));

            // A missing init object and a missing "prologue_cate" array both fall back to an empty
            // list, which leaves the category list blank and loads nothing.
            JSONArray cateItemList = initData == null ? null : initData.getJSONArray("prologue_cate");
            if (cateItemList == null) {
                cateItemList = new JSONArray();
            }
            CategoryListAdapter categoryAdapter = new CategoryListAdapter(rootView.getContext(), R.layout.miaoyu_list_item, cateItemList);
            categoryList.setAdapter(categoryAdapter);
            categoryList.setOnItemClickListener(new ListItemClickListener(this, categoryAdapter, cateItemList));

            // The adapter is rebuilt over the same contentItems array, so refresh keeps the
            // current items on screen until a load replaces them.
            contentAdapter = new ContentListAdapter(rootView.getContext(), R.layout.miaoyu_content_list_item, contentItems);
            contentList.setAdapter(contentAdapter);
            contentList.setOnItemClickListener(new SearchResultClickListener(this));

            // Only the first category is selected automatically; a first entry with type_id 5
            // loads type 5.
            if (!cateItemList.isEmpty()) {
                JSONObject firstCate = (JSONObject) cateItemList.get(0);
                int first = firstCate.getIntValue("type_id");
                typeId = first;
                loadCategory(first);
            }
        } catch (Exception ignored) {
        }
    }

    public final void refresh() {
        // Rebinds the adapters and reloads the first category, which bumps requestSeq and so
        // discards any pending fetch.
        bindViews(rootView);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Already registered from an earlier attach, so nothing more to do.
        if (registered) return;

        IntentFilter filter = new IntentFilter(ACTION_MIAOYU_CACHE_UPDATED);
        // On API 33 and later, the NOT_EXPORTED flag stops broadcasts from other apps reaching the
        // receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            hostContext.registerReceiver(cacheReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            hostContext.registerReceiver(cacheReceiver, filter);
        }
        registered = true;
    }

    @Override
    public final void onDetachedFromWindow() {
        // 让进行中的请求回调不再生效
        requestSeq++;

        // 反注册广播接收器
        if (registered) {
            // Errors from unregistering are swallowed, so detach still completes and registered is
            // reset.
            try {
                hostContext.unregisterReceiver(cacheReceiver);
            } catch (Throwable ignored) {
            }
            registered = false;
        }
        super.onDetachedFromWindow();
    }


    public final void dimView(View view) {
        // Besides dimming the view to half opacity, this sends one delete key press through
        // inputView.
        inputView.applyKey(new KeyItem(KeyEvent.KEYCODE_DEL, "删除", "DEL"));
        view.setAlpha(0.5f);
    }

    public final void onCacheResult(int myReq, boolean cacheShown, CacheResult r) {
        // 1) 旧请求或分类已切换的回调，直接丢弃
        if (myReq != requestSeq) return;
        if (r.typeId != typeId) return;

        // 2) 请求结束
        loading = false;

        // New content jumps back to the top only when no cached content was shown; when it
        // replaces cached content on screen, the scroll position is kept.
        if (r.content != null) {
            showContent(r.content, !cacheShown);
        } else if (!cacheShown) {
            // 没有展示过缓存时才提示错误
            ImeSystemHelper.showCustomToast(inputView, r.message);
        }
    }

    public final void loadCategory(int typeId) {
        this.typeId = typeId;
        // Captured for this call so the callback can compare it with the live field; after two
        // quick taps give 4 and 5, the result for 4 is dropped.
        int myReq = ++requestSeq;
        initData = ImeSdkApplication.getInitData();

        // Returns before the cache lookup, but the increment above has already invalidated any
        // older pending fetch.
        if (initData == null || initData.isEmpty()) {
            loading = false;
            ImeSystemHelper.showCustomToast(inputView, "初始化配置缺失，请重新进入后重试");
            return;
        }

        String url = initData.getString("prologue_url");

        // 1) 先读缓存
        CacheEntry entry = cacheManager.getCached(typeId, url);
        // entry is null on a cache miss, and that null is also passed to isFresh below, whose
        // answer alone decides whether a fetch follows.
        boolean hasValidCache = entry != null;

        // 2) 有缓存：先渲染缓存
        if (hasValidCache) {
            // Cached content starts at the top, since a category is being newly shown.
            showContent(entry.content, true);
        }

        // 3) 新鲜就不请求
        if (MiaoyuCacheManager.isFresh(entry, System.currentTimeMillis())) {
            loading = false;
            return;
        }

        // 4) 过期/没有缓存 → 转圈并拉取新数据
        loading = true;
        boolean cacheShown = hasValidCache; // 这里的“cacheShown”= 命中缓存并展示过
        // The lambda captures myReq and cacheShown as they were when the request started, so
        // onCacheResult can compare them with the current fields.
        cacheManager.fetch(typeId, initData, r -> onCacheResult(myReq, cacheShown, r));
    }

    public final void showContent(String json, boolean resetViewport) {
        try {
            JSONObject object = JSON.parseObject(json);
            // JSON that is not an object, or has no "data" array, leaves the current items
            // unchanged.
            JSONArray data = object == null ? null : object.getJSONArray("data");
            if (data == null) return;

            // The scroll position is read before the items are cleared, so it can be restored
            // after the swap.
            int firstPos = contentList == null ? 0 : contentList.getFirstVisiblePosition();
            View first = contentList == null ? null : contentList.getChildAt(0);
            int top = first == null ? 0 : first.getTop();

            contentItems.clear();
            contentItems.addAll(data);

            if (contentAdapter != null) {
                contentAdapter.notifyDataSetChanged();
            }
            if (contentList == null) return;

            if (resetViewport) {
                contentList.setSelection(0);
            } else {
                // Restores the first visible row and its pixel offset; row 7 at top -20 stays
                // partly scrolled off, as before.
                contentList.setSelectionFromTop(firstPos, top);
            }
        } catch (Throwable ignore) {
        }
    }

}
