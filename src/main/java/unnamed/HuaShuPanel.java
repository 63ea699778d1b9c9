/*
 * Keyboard panel that shows canned phrases from an ai_huashu JSON cache in the "data" preferences,
 * with type tabs above a scrolling column of grids. reload() does one of two things. Without a
 * cache it shows a spinner, may start a background fetch, and polls. Once the cache exists it
 * inflates the layout and wires the tabs, phrase grids and delete, clear and send buttons. The
 * parsed types and items sit in static fields, so every instance reuses the first parse. Detaching
 * closes the host's panel controller and stops its typewriter.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solravex.imemodule.R;
import com.solravex.imemodule.data.theme.Theme;
import com.solravex.imemodule.data.theme.ThemeColorConfig;
import com.solravex.imemodule.data.theme.ThemeManager;
import com.solravex.imemodule.gridlayout.HuaShuGridLayout;

import java.util.ArrayList;

public final class HuaShuPanel extends KeyboardHeightView {
    /**
     * Shared by all instances and parsed only while empty, so once filled it is not reread from
     * the cache.
     */
    public static final ArrayList types = new ArrayList<>();
    /**
     * Static copy of the cache's data.item array; setupItems replaces it only while it is empty.
     */
    public static JSONArray items = new JSONArray();
    public GradientDrawable background;
    public View panelView;
    public HuaShuPager huaShuAdapter;
    public JSONObject config;
    public RecyclerView typeList;
    public NestedScrollView scrollView;
    public final TypeAdapter typeAdapter = new TypeAdapter(types);
    public Theme theme = null;
    /**
     * Updated from the config's time only when a pager already exists and the value differs.
     */
    public int time = 0;
    /**
     * Run on detach; the default does nothing.
     */
    public Runnable pendingAction = () -> {
    };
    /**
     * Set when a poll chain starts, so repeated reloads schedule only one LoadingPollRunnable;
     * ensureLoaded also checks it.
     */
    public boolean loading = false;
    public int retryCount = 0;
    public final Context context2;
    public final InputView host;

    public HuaShuPanel(Context context, InputView inputView) {
        super(context, inputView);
        this.context2 = context;
        this.host = inputView;
        // Loading starts at construction, so a new panel already shows the spinner or the content.
        reload();
    }

    /**
     * Any exception, including a parse error, is caught below and only printed, leaving whatever
     * views were added before it.
     */
    public final void reload() {
        try {
            // Clears the spinner or an earlier layout before either branch adds its own view.
            this.removeAllViews();
            theme = ThemeManager.getCurrentTheme();
            SharedPreferences prefs = context2.getSharedPreferences("data", 0);
            String configValue = prefs.getString("value", null);
            config = JSONObject.parseObject(configValue);
            String cachedData = prefs.getString("ai_huashu", null);

            // A null or whitespace-only cache counts as not loaded.
            if (cachedData == null || cachedData.trim().isEmpty()) {
                LinearLayout loadingLayout = new LinearLayout(context2);
                loadingLayout.setGravity(Gravity.CENTER);
                ProgressBar spinner = new ProgressBar(context2);
                loadingLayout.addView(spinner);
                // -1 is MATCH_PARENT, so the spinner is centered over the whole panel.
                this.addView(loadingLayout, new ConstraintLayout.LayoutParams(-1, -1));

                ResultHolder resultHolder = new ResultHolder();
                Context capturedContext = this.context2;
                JSONObject capturedConfig = this.config;
                // A fetch needs a context and a non-empty config; a missing "value" string leaves
                // config null and only the poll runs.
                if (capturedContext != null && capturedConfig != null && !capturedConfig.isEmpty()) {
                    SharedPreferences prefs2 = capturedContext.getSharedPreferences("data", 0);
                    // The key must be absent, so a blank but present value shows the spinner and
                    // polls without starting a fetch.
                    if (prefs2.getString("ai_huashu", null) == null) {
                        AiConfigFetchTask fetchTask = new AiConfigFetchTask(resultHolder, capturedConfig,
                                new AiResultHandler(resultHolder, Looper.getMainLooper(), capturedContext));
                        // The task runs on a new thread; its handler is built on the main looper,
                        // so what it posts runs on the UI thread.
                        new Thread(fetchTask).start();
                    }
                }

                // Only the first reload while loading schedules a poll; later ones just redraw the
                // spinner.
                if (!loading) {
                    loading = true;
                    retryCount = 0;
                    // Poll until the fetched data is available
                    this.postDelayed(new LoadingPollRunnable(this), 250L);
                }
                // Returns before inflating, so on a first load panelView stays null.
                return;
            }
            // Each setup call below finds its views inside panelView, so it is inflated first.
            panelView = LayoutInflater.from(this.context2).inflate(R.layout.huashu_layout, null, false);
            if (this.huaShuAdapter != null && this.config.getIntValue("time") != this.time) {
                this.time = this.config.getIntValue("time");
            }

            this.setupTypeList(this.panelView);
            this.setupItems(this.panelView, null);
            this.setupButtons(this.panelView);
            background = new GradientDrawable();
            ThemeColorConfig config = ThemeManager.colorConfig;
            // Color, shape and radius are set only with rounded corners on; otherwise the drawable
            // stays blank.
            if (config.roundedCorners.getValue()) {
                int radius = config.cornerRadius.get();
                background.setColor(ThemeManager.getCurrentTheme().getPanelColor());
                background.setShape(GradientDrawable.RECTANGLE);
                background.setCornerRadius((float) radius);
            }
            if (this.panelView.getParent() != null) {
                ((ViewGroup) this.panelView.getParent()).removeView(this.panelView);
            }

            this.addView(this.panelView, new ConstraintLayout.LayoutParams(-1, -1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MenuMode getMenuMode() {
        return MenuMode.Huashu;
    }

    /**
     * Does nothing once content exists or while a poll is pending.
     */
    public final void ensureLoaded() {
        if (this.panelView == null && !this.loading) {
            this.reload();
        }
    }

    /**
     * Parses tabs only while the static list is empty; later calls just rebind the existing list.
     */
    public final void setupTypeList(View contentView) {
        typeList = contentView.findViewById(R.id.huashuType);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context2, RecyclerView.HORIZONTAL, false);
        typeList.setLayoutManager(layoutManager);
        if (types.size() == 0) {
            SharedPreferences hSpfs = context2.getSharedPreferences("data", Context.MODE_PRIVATE);
            String config = hSpfs.getString("ai_huashu", null);
            // Without cached data it returns before the adapter is attached, leaving the tab row
            // empty.
            if (config == null) {
                return;
            }
            JSONObject res = JSONObject.parseObject(config);
            ArrayList<String> li = new ArrayList<>();
            // Expects {data:{type_list:[{id,title}]}}; each kept entry becomes a TypeItem in array
            // order.
            JSONArray typesAr = res.getJSONObject("data").getJSONArray("type_list");
            for (int i = 0; i < typesAr.size(); i++) {
                JSONObject item = typesAr.getJSONObject(i);
                int id = item.getIntValue("id");
                // The entry titled 全部 is skipped, so it gets no tab.
                if (item.getString("title").equals("全部")) {
                    continue;
                }
                types.add(new TypeItem(item.getString("title"), item.getIntValue("id")));
            }
        }
        // The adapter gets the static list object itself, not a copy.
        typeAdapter.items = types;
        typeAdapter.clickHandler = new TypeClickHandler(this);
        typeList.setAdapter(typeAdapter);
    }

    public final void setupButtons(final View contentView) {
        // Delete and clear share one drawable in the key background color with radius 10; send
        // gets its own in the accent color.
        GradientDrawable accentBackground = RoundedDrawableFactory.createRoundedRect(
                this.getContext(), this.theme.getKeyBackgroundColor(), 10f
        );
        ImageButton deleteButton = contentView.findViewById(R.id.huashuDel);
        deleteButton.setBackground(accentBackground);
        deleteButton.setOnTouchListener(new DeleteKeyTouchListener(this));
        Button clearButton = contentView.findViewById(R.id.huashuClear);
        clearButton.setBackground(accentBackground);
        clearButton.setTextColor(this.theme.getTextColor());
        clearButton.setOnTouchListener(new ClearButtonTouchListener2(this));
        Button sendButton = contentView.findViewById(R.id.huashuSend);
        GradientDrawable primaryBackground = RoundedDrawableFactory.createRoundedRect(
                this.getContext(), this.theme.getAccentColor(), 10f
        );
        sendButton.setBackground(primaryBackground);
        sendButton.setTextColor(this.theme.getTextColor());
        sendButton.setOnTouchListener(new EnterKeyTouchListener2(this));
    }

    /**
     * Does nothing without cached data; otherwise setupTypeList fills the static list if still
     * empty and reattaches the adapter.
     */
    public final void refreshTypes() {
        SharedPreferences prefs = this.context2.getSharedPreferences("data", 0);
        String configJson = prefs.getString("ai_huashu", null);
        if (configJson == null) {
            return;
        }

        setupTypeList(this.panelView);
    }

    /**
     * Halves the view's alpha as press feedback, restores it 100 ms later, then sends a delete key
     * to the input view.
     */
    public final void onDeleteClick(View view) {
        view.setAlpha(0.5f);
        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one.
        new Handler().postDelayed(new ViewAlphaResetRunnable(view), 100L);
        inputView.applyKey(new KeyItem(KeyEvent.KEYCODE_DEL, "删除", "DEL"));
    }

    /**
     * A non-null itemsx is shown instead of the static items, but only once those are non-empty;
     * with null, the static items are used, read from the cache first when empty.
     */
    public final void setupItems(View panel, JSONArray itemsx) {
        if (items.size() == 0 && itemsx == null) {
            SharedPreferences hspfs = context2.getSharedPreferences("data", Context.MODE_PRIVATE);
            String config = hspfs.getString("ai_huashu", null);
            if (config == null) {
                return;
            }
            JSONObject res = JSONObject.parseObject(config);
            itemsx = res.getJSONObject("data").getJSONArray("item");
            items = itemsx;
        }

        // Also covers an empty cached array: nothing is rebuilt and the old grids stay.
        if (items.size() == 0) {
            return;
        }

        if (itemsx == null) {
            itemsx = items;
        }
        // A new pager is built on each call; its gridViews and itemCounts lists are read by the
        // same index below.
        huaShuAdapter = new HuaShuPager(itemsx, panel.getContext(), host);

        scrollView = panel.findViewById(R.id.huashuScroll);
        LinearLayout pager = panel.findViewById(R.id.huashuList);
        HuaShuPager adapter = this.huaShuAdapter;
        // Emptied first so repeated calls don't stack grids.
        pager.removeAllViews();
        for (int index = 0; index < adapter.gridViews.size(); index++) {
            View gridView = (HuaShuGridLayout) adapter.gridViews.get(index);
            // A view can have only one parent, so each grid leaves any earlier one.
            if (gridView.getParent() instanceof ViewGroup) {
                ((ViewGroup) gridView.getParent()).removeView(gridView);
            }
            int itemCount = (Integer) adapter.itemCounts.get(index);
            boolean notLast = index < adapter.gridViews.size() - 1;
            // Three items per row, at least one row
            int rows = Math.max(1, (itemCount + 2) / 3);
            int spacing = adapter.context.getResources().getDimensionPixelSize(R.dimen.ai_panel_grid_spacing);
            int rowsHeight = adapter.context.getResources().getDimensionPixelSize(R.dimen.ai_panel_grid_item_height) * rows;
            // For 7 items, rows = (7+2)/3 = 3 and height = 3 item heights + 2 spacings; 0 items
            // still gives one row.
            int height = Math.max(0, rows - 1) * spacing + rowsHeight;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, height);
            // Every grid but the last gets one spacing of bottom margin.
            if (notLast) {
                params.bottomMargin = spacing;
            }
            pager.addView(gridView, params);
        }

        // Posted so the scroll resets after the new grids are laid out.
        scrollView.post(() -> scrollView.scrollTo(0, 0));
        huaShuAdapter.pager = new ItemsChangeHandler(this);

    }

    @Override
    public final void onDetachedFromWindow() {
        // The pending action runs before the host panel closes and the typewriter stops with
        // reason panel_cancelled.
        this.pendingAction.run();
        InputView inputView = this.host;
        inputView.panelController.close();
        inputView.stopTypewriter("panel_cancelled");
        super.onDetachedFromWindow();
    }
}
