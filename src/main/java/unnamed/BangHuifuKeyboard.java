package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSONObject;
import com.solravex.imemodule.R;
import com.solravex.imemodule.application.ImeSdkApplication;
import com.solravex.imemodule.data.theme.Theme;
import com.solravex.imemodule.data.theme.ThemeManager;
import com.solravex.imemodule.gridlayout.BanghuifuGridLayout;

/**
 * 帮回复 (ImeState.BANGHUIFU): what Ta said, pasted from the clipboard, and the reply styles of the
 * init data in grids of nine; a style streams a reply to it into the editor (BanghuifuClickListener).
 * Paste, clear, send and delete keys beside the grids.
 */
public final class BangHuifuKeyboard extends KeyboardHeightView {
    public static final String EMPTY_PROMPT = "请先粘贴Ta说的话";
    public final Context context;
    /** The input view, as the grids' listener (host) and the clear key (inputHost) name it. */
    public final InputView host;
    public final InputView inputHost;
    public StyleGridPager styleGridPager;
    public View panelView;
    public Button copyTextButton;
    public String promptText = "";
    public long initDataRevision = -1L;
    /** Ends the delete key's press (DeleteTouchListener); a no-op when no press is held. */
    public Runnable cancelAction = () -> {
    };

    public BangHuifuKeyboard(Context context, InputView inputView) {
        super(context, inputView);
        this.context = context;
        this.host = inputView;
        this.inputHost = inputView;
        initView();
    }

    public MenuMode getMenuMode() {
        return MenuMode.Banghuifu;
    }

    public void initView() {
        try {
            Theme theme = ThemeManager.getCurrentTheme();
            panelView = LayoutInflater.from(context).inflate(R.layout.banghuifu_layout, null, false);
            copyTextButton = panelView.findViewById(R.id.copyText);
            copyTextButton.setTextColor(theme.getPrimaryTextColor());
            copyTextButton.setBackground(RoundedDrawableFactory.createRoundedRect(context, theme.getHighlightColor() & 0xffffff | 0x19000000, 12f));
            copyTextButton.setOnTouchListener(new CopyKeyTouchListener(this));
            setupStyleList();
            setPromptText(promptText);

            Button copyButton = panelView.findViewById(R.id.copy);
            copyButton.setBackground(RoundedDrawableFactory.createRoundedRect(context, theme.getAccentColor(), 10f));
            copyButton.setTextColor(theme.getPrimaryTextColor());
            copyButton.setOnTouchListener(new CopyKeyTouchListener(this));
            Button clearButton = panelView.findViewById(R.id.clear);
            clearButton.setBackground(RoundedDrawableFactory.createRoundedRect(context, theme.getAccentColor(), 10f));
            clearButton.setTextColor(theme.getPrimaryTextColor());
            clearButton.setOnTouchListener(new ClearButtonTouchListener(this));
            Button sendButton = panelView.findViewById(R.id.send);
            sendButton.setBackground(RoundedDrawableFactory.createRoundedRect(context, theme.getHighlightColor(), 10f));
            sendButton.setTextColor(theme.getPrimaryTextColor());
            sendButton.setOnTouchListener(new ConfirmTouchListener(this));
            ImageButton deleteButton = panelView.findViewById(R.id.back);
            deleteButton.setBackground(RoundedDrawableFactory.createRoundedRect(context, theme.getAccentColor(), 10f));
            deleteButton.setOnTouchListener(new DeleteTouchListener(this));

            addView(panelView, new ConstraintLayout.LayoutParams(-1, -1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Lays out the grids of the init data's styles, each as high as its rows. */
    public void setupStyleList() {
        JSONObject initData = ImeSdkApplication.getInitData();
        initDataRevision = ImeSdkApplication.getInitDataRevision();
        styleGridPager = new StyleGridPager(initData, context, inputHost);
        styleGridPager.dataSource = new BanghuifuDataSourceWrapper(this);
        LinearLayout styleContainer = panelView.findViewById(R.id.styleList);
        styleContainer.removeAllViews();
        int margin = getResources().getDimensionPixelSize(R.dimen.ai_panel_grid_spacing);
        int rowHeight = getResources().getDimensionPixelSize(R.dimen.ai_panel_grid_item_height);
        for (int index = 0; index < styleGridPager.gridLayouts.size(); index++) {
            BanghuifuGridLayout grid = styleGridPager.gridLayouts.get(index);
            int rows = Math.max(1, (styleGridPager.itemCounts.get(index) + 2) / 3);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, rows * rowHeight + (rows - 1) * margin);
            if (index < styleGridPager.gridLayouts.size() - 1) {
                params.bottomMargin = margin;
            }
            styleContainer.addView(grid, params);
        }
    }

    /** Shown from the toolbar: what the clipboard holds becomes the text to reply to. */
    public void activate() {
        String clip = clipboardText();
        if (!TextUtils.isEmpty(clip)) {
            setPromptText(clip);
        }
    }

    /** The text to reply to, trimmed, shown on the preview and handed to every grid. */
    public void setPromptText(String text) {
        promptText = text == null ? "" : text.trim();
        if (copyTextButton != null) {
            String label = promptText.isEmpty() ? EMPTY_PROMPT : promptText;
            copyTextButton.setText(label.replace('\r', ' ').replace('\n', ' ').replace('\t', ' '));
            copyTextButton.setContentDescription(label);
        }
        if (styleGridPager != null) {
            for (BanghuifuGridLayout grid : styleGridPager.gridLayouts) {
                grid.setNeedAiText(promptText);
            }
        }
    }

    /** Rebuilds the grids when the host sent new init data (new personas); false when unchanged. */
    public boolean refreshPersonas() {
        if (panelView == null || ImeSdkApplication.getInitDataRevision() == initDataRevision) {
            return false;
        }
        setupStyleList();
        setPromptText(promptText);
        return true;
    }

    /** The paste key and the preview: the clipboard's text, or a toast when it holds none. */
    public void onCopyClick(View view) {
        String clip = clipboardText();
        if (TextUtils.isEmpty(clip)) {
            ImeSystemHelper.showCustomToast(inputHost, "粘贴板没有数据哦，请先复制Ta说的话");
            return;
        }
        setPromptText(clip);
    }

    /** The delete key: one character before the cursor. */
    public void handleTap(View view) {
        inputHost.applyKey(new KeyItem(67, "删除", "DEL"));
    }

    private String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString().trim();
    }

    @Override
    public void onDetachedFromWindow() {
        cancelAction.run();
        inputHost.panelController.cancel();
        inputHost.stopTypewriter("panel_cancelled");
        super.onDetachedFromWindow();
    }
}
