/*
 * Builds a keyboard panel with a prompt preview button, a scrollable column of style grids taken
 * from the application's init data, and copy, paste, clear, send, delete and back buttons. The
 * constructor runs initView, which loads the theme and init data, lays out the grids, and then
 * styles the buttons. setPromptText is the single path that stores the trimmed prompt, updates the
 * preview label and pushes the text to every grid. refreshStyles rebuilds the grids only when the
 * global init-data revision has moved, and keeps the prompt and scroll position unless asked to
 * clear them. Detaching from the window cancels the host's panel work.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.alibaba.fastjson.JSONObject;
import com.solravex.imemodule.R;
import com.solravex.imemodule.application.ImeSdkApplication;
import com.solravex.imemodule.data.theme.PanelSkinSettings;
import com.solravex.imemodule.data.theme.Theme;
import com.solravex.imemodule.data.theme.ThemeManager;
import com.solravex.imemodule.gridlayout.BangRunseGridLayout;

import java.util.ArrayList;

public final class BangRunseContainer extends KeyboardHeightView {
   public final Context context;
   public final InputView host;
   public StyleAdapter styleAdapter;
   public JSONObject initData;
   public View panelView;
   public NestedScrollView styleScrollView;
   public Button copyTextButton;
   public GradientDrawable backgroundDrawable;
   public String promptText = "";
   public Theme theme = null;
   /**
    * Revision of the init data the grids were last built from, and -1 until initView reads it.
    * refreshStyles does nothing while the global revision equals this value.
    */
   public long initDataRevision = -1L;
   /**
    * No-op by default. onDetachedFromWindow runs it first, so assigning another Runnable hooks
    * into detach.
    */
   public Runnable detachCallback = () -> {
   };

   public MenuMode getMenuMode() {
      return MenuMode.BangRunse;
   }

   /**
    * Order matters here. The theme is read before setupButtons uses it, and the style list is
    * built before the buttons because setupButtons calls setPromptText, which pushes text into the
    * adapter's grids. Any exception is printed and swallowed, which can leave the panel partly
    * built with fields still null.
    */
   public final void initView() {
      try {
         this.theme = ThemeManager.getCurrentTheme();
         this.initData = ImeSdkApplication.getInitData();
         this.initDataRevision = ImeSdkApplication.getInitDataRevision();
         LayoutInflater inflater = LayoutInflater.from(this.context);

         // Inflated without a root, so the match-parent params are supplied when it is added
         // below.
         View contentView = inflater.inflate(R.layout.bangrunse_layout, null, false);
         this.panelView = contentView;

         ConstraintLayout defaultView = (ConstraintLayout) contentView.findViewById(R.id.defaultView);

         this.setupStyleList(contentView);
         this.setupButtons(contentView);

         this.backgroundDrawable = new GradientDrawable();

         PanelSkinSettings panelSkin = ThemeManager.panelSkinSettings;

         // Color, rectangle shape and corner radius are applied only when the skin enables a
         // background; otherwise the drawable keeps its defaults.
         if (panelSkin.backgroundEnabled.getValue()) {
            int cornerRadius = panelSkin.cornerRadius.getValue();

            this.backgroundDrawable.setColor(ThemeManager.getCurrentTheme().getBackgroundColor());
            this.backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
            this.backgroundDrawable.setCornerRadius((float) cornerRadius);
         }

         // addView throws if the child already has a parent, so any existing parent is detached
         // first.
         if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
         }

         // -1 is MATCH_PARENT for both width and height.
         ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(-1, -1);

         this.addView(contentView, layoutParams);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Fields are assigned before initView because it reads context and host while building the list
    * and buttons.
    */
   public BangRunseContainer(Context context, InputView host) {
      super(context, host);
      this.context = context;
      this.host = host;

      this.initView();
   }

   public final void setupButtons(View panelView) {
      Theme currentTheme = this.theme;

      final int accentColor = currentTheme.getAccentColor();
      final int primaryTextColor = currentTheme.getPrimaryTextColor();
      // Passed as a float radius to RoundedDrawableFactory. The 12 below is in dp and is scaled by
      // display density before use, so at density 2.0 it becomes 24 px.
      final int buttonRadium = 10;
      final float textPreviewRadius = 12.0f;

      final Button copyTextButton = this.copyTextButton = (Button)panelView.findViewById(R.id.copyText);

      copyTextButton.setTextColor(primaryTextColor);

      // highlight color at roughly 10% opacity
      final int color = currentTheme.getHighlightColor() & 0xffffff | 0x19000000;
      // This flat color is replaced by the rounded drawable set just below, which uses the same
      // translucent highlight.
      copyTextButton.setBackgroundColor(color);

      final float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textPreviewRadius, this.getResources().getDisplayMetrics());

      GradientDrawable rectDrawable = new GradientDrawable();

      rectDrawable.setCornerRadius(radius);
      rectDrawable.setColor(color);

      copyTextButton.setBackground(rectDrawable);

      // Shows the placeholder text and clears the prompt held by every grid.
      this.setPromptText("");

      // Starts the preview hidden: it fades to alpha 0 and half scale over 200 ms before the end
      // action runs.
      copyTextButton.animate().alpha(0.0F).scaleX(0.5F).scaleY(0.5F)
              .setDuration(200L).withEndAction(new PreviewFadeOutAction(this))
              .start();


      copyTextButton.setOnTouchListener(new CopyTouchListener(this));

      // One drawable object backs the copy, clear and back buttons, while the send button gets its
      // own in the highlight color.
      GradientDrawable rectDrawable2 = RoundedDrawableFactory.createRoundedRect(this.getContext(), accentColor, (float)buttonRadium);

      Button copyButton = (Button)panelView.findViewById(R.id.copy);

      copyButton.setBackground(rectDrawable2);
      copyButton.setTextColor(primaryTextColor);
      copyButton.setOnTouchListener(new CopyTouchListener2(this));

      Button clearButton = (Button)panelView.findViewById(R.id.clear);

      clearButton.setBackground(rectDrawable2);
      clearButton.setTextColor(primaryTextColor);
      clearButton.setOnTouchListener(new ClearTouchListener(this));

      Button sendButton = (Button)panelView.findViewById(R.id.send);

      sendButton.setBackground(RoundedDrawableFactory.createRoundedRect(this.getContext(), currentTheme.getHighlightColor(), (float)buttonRadium));
      sendButton.setTextColor(primaryTextColor);
      sendButton.setOnTouchListener(new EnterKeyTouchListener(this));
      ImageButton backButton = (ImageButton)panelView.findViewById(R.id.back);

      backButton.setBackground(rectDrawable2);
      backButton.setOnTouchListener(new BackTouchListener(this));
   }

   /**
    * Each call replaces the adapter with a new one built from freshly read init data, then re-lays
    * out its grids in the emptied list container.
    */
   public final void setupStyleList(View panelView) {
      this.initData = ImeSdkApplication.getInitData();
      this.styleAdapter = new StyleAdapter(this.initData, panelView.getContext(), this.host);

      this.styleScrollView = panelView.findViewById(R.id.styleScroll);

      LinearLayout styleContainer = (LinearLayout)panelView.findViewById(R.id.styleList);
      StyleAdapter adapter = this.styleAdapter;
      adapter.getClass();

      styleContainer.removeAllViews();

      for (int index = 0; index < adapter.gridLayouts.size(); ++index) {
         BangRunseGridLayout view = (BangRunseGridLayout) adapter.gridLayouts.get(index);

         // A grid still attached elsewhere must be removed first, because addView throws for a
         // view that has a parent.
         if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup)view.getParent()).removeView(view);
         }

         int fillCount = (Integer) adapter.itemCounts.get(index);
         boolean canMargin = index < adapter.gridLayouts.size() - 1;
         int columns = 3;
         // Rows are the ceiling of items over three columns, at least 1, and spacing is added only
         // between rows. For 7 items that gives 3 rows, so the height is 3 × row height + 2 ×
         // spacing; 0 items still get one row.
         int rows = Math.max(1, (fillCount + columns - 1) / columns);
         int margin = adapter.context.getResources().getDimensionPixelSize(R.dimen.ai_panel_grid_spacing);
         int rowHeight = adapter.context.getResources().getDimensionPixelSize(R.dimen.ai_panel_grid_item_height);
         int height = rows * rowHeight + Math.max(0, rows - 1) * margin;

         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, height);

         // Only grids before the last get the spacing as a bottom margin, so the list ends flush.
         if (canMargin) {
            params.bottomMargin = margin;
         }

         styleContainer.addView(view, params);
      }

      this.initData.getIntValue("love_value");

      this.styleAdapter.dataSource = new DataSourceWrapper(this);
   }

   /**
    * The prompt is emptied at once while the preview fades out. refreshStyles(true) rebuilds the
    * grids with an empty prompt and no scroll restore, but only if the init-data revision changed;
    * otherwise the empty prompt set here stands.
    */
   public final void clearPrompt() {
      Button copyButton = this.copyTextButton;
      ViewPropertyAnimator animator = copyButton.animate().alpha(0.0F).scaleX(0.5F).scaleY(0.5F).setDuration(200L);

      animator.withEndAction(new ClearFadeOutAction(this)).start();

      setPromptText("");
      this.refreshStyles(true);
   }

   /**
    * Rebuild that keeps the current prompt and scroll position. Returns false when nothing needed
    * rebuilding.
    */
   public final boolean tryRefreshStyles() {
      return this.refreshStyles(false);
   }

   private String getCurrentPromptText() {
      return this.promptText;
   }

   /**
    * The stored prompt is trimmed, and null counts as empty. The label turns CR, LF and tab into
    * spaces while the content description keeps them, so "  hi\nthere " is stored as "hi\nthere"
    * and shown as "hi there". An empty prompt shows the placeholder in both. Grids are updated
    * even when the button has not been found yet.
    */
   public final void setPromptText(String text) {
      String promptText;
      if (text != null) {
         promptText = text.trim();
      } else {
         promptText = "";
      }

      this.promptText = promptText;
      Button copyTextButton = this.copyTextButton;

      if (copyTextButton != null) {
         String displayText = "粘贴你想说的话，帮你润色";

         if (!TextUtils.isEmpty(promptText)) {
            displayText = promptText;
         }

         String labelText = displayText;
         String contentDescription = !TextUtils.isEmpty(promptText) ? promptText : "粘贴你想说的话，帮你润色";

         labelText = labelText.replace('\r', ' ');
         labelText = labelText.replace('\n', ' ');
         labelText = labelText.replace('\t', ' ');

         copyTextButton.setText(labelText);

         copyTextButton.setContentDescription(contentDescription);
      }

      setAdapterNeedAiText(promptText);
   }

   /**
    * Pushes the same text to every grid of the current adapter, and does nothing before an adapter
    * exists.
    */
   private void setAdapterNeedAiText(String text) {
      StyleAdapter adapter = this.styleAdapter;
      if (adapter != null) {
         String safeText = text != null ? text : "";
         int index = 0;

         for (; index < adapter.gridLayouts.size(); ++index) {
            BangRunseGridLayout view = (BangRunseGridLayout)adapter.gridLayouts.get(index);
            view.setNeedAiText(safeText);
         }
      }

   }

   /**
    * The pressed view is dimmed to half opacity, and a runnable is posted 100 ms later on this
    * thread's looper. A delete key is then sent to the host; 67 matches Android's
    * KeyEvent.KEYCODE_DEL.
    */
   public final void pressDeleteKey(View button2) {
      button2.setAlpha(0.5F);

      (new Handler()).postDelayed(new ViewAlphaRunnableD(button2), 100L);

      host.applyKey(new KeyItem(67, "删除", "DEL"));
   }

   /**
    * Prompt and scroll offset are captured before setupStyleList swaps the adapter and grids, then
    * reapplied so the new grids receive the text. The revision is stored only after the rebuild
    * returns, so a rebuild that throws is tried again on the next call. The scroll restore is
    * posted so it runs after the new children are laid out. Returns true only when a rebuild
    * happened.
    */
   public final boolean refreshStyles(boolean clearSelectionAndText) {
      JSONObject latestInitData = ImeSdkApplication.getInitData();
      long latestRevision = ImeSdkApplication.getInitDataRevision();
      if (this.panelView == null || latestInitData == null || latestRevision == this.initDataRevision) {
         return false;
      }

      String currentPromptText = clearSelectionAndText ? "" : this.getCurrentPromptText();

      NestedScrollView styleScrollView = this.styleScrollView;
      int currentScrollY = styleScrollView == null ? 0 : styleScrollView.getScrollY();
      this.initData = latestInitData;

      View contentView = this.panelView;

      this.setupStyleList(contentView);
      this.initDataRevision = latestRevision;
      this.setPromptText(currentPromptText);
      
      if (!clearSelectionAndText) {
         NestedScrollView targetScrollView = this.styleScrollView;

         if (targetScrollView != null) {
            targetScrollView.post(() -> this.styleScrollView.scrollTo(0, currentScrollY));
         }
      }
      
      Log.i("solraVexSDK-Trace", "BangrunseContainer.refreshPersonaStyles revision=" + latestRevision + " resetPrompt=" + clearSelectionAndText + " items=" + getTotalStyleItemCount());

      return true;
   }

   /**
    * Sum of the adapter's per-grid item counts, or 0 when there is no adapter; feeds only the log
    * line.
    */
   private int getTotalStyleItemCount() {
      StyleAdapter adapter = this.styleAdapter;
      int total = 0;
      if (adapter != null) {
         for (Integer count : (ArrayList<Integer>) adapter.itemCounts) {
            total += count.intValue();
         }
      }
      return total;
   }

   /**
    * Only the first clip item is read. A missing clip, an item without text, or text that trims to
    * empty shows a toast and keeps the current prompt; otherwise the trimmed text replaces it. The
    * press feedback mirrors pressDeleteKey.
    */
   public final void pasteFromClipboard(View button) {
      button.setAlpha(0.5F);

      (new Handler()).postDelayed(new ShowViewRunnable2(button), 100L);

      // "clipboard" is the value of Context.CLIPBOARD_SERVICE.
      ClipboardManager clipboard = (ClipboardManager) this.context.getSystemService("clipboard");

      ClipData clip = clipboard.getPrimaryClip();

      if (clip != null && clip.getItemCount() > 0) {
         CharSequence clipText = clip.getItemAt(0).getText();

         String trimmedText = clipText != null ? clipText.toString().trim() : "";

         if (!TextUtils.isEmpty(trimmedText)) {
            this.setPromptText(trimmedText);

            return;
         }
      }

      ImeSystemHelper.showCustomToast(host, "粘贴板没有数据哦，请先复制Ta说的话");
   }

   @Override
   public final void onDetachedFromWindow() {
      // The callback runs first. Then the host's panel controller is cancelled and its typewriter
      // is stopped with reason "panel_cancelled", before the superclass handles detach.
      Runnable runnable = this.detachCallback;

      runnable.run();
      InputView host = this.host;
      host.panelController.cancel();
      host.stopTypewriter("panel_cancelled");

      super.onDetachedFromWindow();
   }
}
