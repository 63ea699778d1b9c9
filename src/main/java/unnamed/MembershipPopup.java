/*
 * Keyboard-height panel offering up to three membership plans read from the "member_config" JSON
 * in the "data" SharedPreferences. inflateView rebuilds the whole layout from the current theme.
 * Within it, bindMemberships turns the first three list entries into ClipItems and card views,
 * marks the first card as selected and wires the card, close and buy listeners. refresh just calls
 * inflateView again. selectedView and memberships are fields on this popup, which is passed to the
 * card and buy listeners.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.solravex.imemodule.R;
import com.solravex.imemodule.application.ImeSdkApplication;
import com.solravex.imemodule.data.theme.ThemeColorConfig;
import com.solravex.imemodule.data.theme.Theme;
import com.solravex.imemodule.data.theme.ThemeManager;

import java.util.ArrayList;

public final class MembershipPopup extends KeyboardHeightView {
    public final Context context;
    /**
     * Card currently drawn in the selected style; reset to null on each inflate so the first card
     * added becomes selected.
     */
    public View selectedView = null;
    public View rootView;
    public Theme theme = null;
    public GradientDrawable background;
    /**
     * Plans from the last successful parse, in list order; replaced on each bind, and left as they
     * were when no config is stored.
     */
    public ArrayList<ClipItem> memberships;
    public MembershipPopup(Context context, InputView inputLayout) {
        super(context, inputLayout);
        this.context = context;
        this.inflateView();
    }

    /**
     * 初始化界面
     */
    public final void inflateView() {
        try {
            theme = ThemeManager.getCurrentTheme();
            ImeSdkApplication.getInitData();

            LayoutInflater from = LayoutInflater.from(context);
            // Detaches the previous root before inflating a new one, so repeated refreshes replace
            // the layout instead of stacking it.
            if (rootView != null && rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
            selectedView = null;
            rootView = from.inflate(R.layout.membership, null, false);
            background = new GradientDrawable();
            ThemeColorConfig settings = ThemeManager.colorConfig;
            // Only when corners are enabled does background get the keypad color and the
            // configured radius, taken as a whole number.
            if (settings.cornerEnabled.getValue()) {
                float f = settings.cornerRadius.getValue().intValue();
                int keypadBackgroundColor = ThemeManager.getCurrentTheme().getKeypadBackgroundColor();
                background.setColor(keypadBackgroundColor);
                background.setShape(GradientDrawable.RECTANGLE);
                background.setCornerRadius(f);
            }
            // Plans are bound before the title color and addView; an exception anywhere is
            // printed, and since the old root was already removed the popup is left without a
            // root.
            bindMemberships(rootView);
            TextView clipTitle = rootView.findViewById(R.id.member_title);
            clipTitle.setTextColor(theme.getTextColor());
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            addView(rootView, new ConstraintLayout.LayoutParams(-1, -2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void refresh() {
        inflateView();
    }

    public final void bindMemberships(View rootView) {
        Theme theme = ThemeManager.getCurrentTheme();
        int selectedBackgroundColor = theme.getKeyBackgroundColor();
        int borderColor1 = theme.getAccentColor();
        Context context = this.context;
        // Selected style: key background, 20 dp corners and a 3 dp accent border.
        GradientDrawable selectedDrawable = new GradientDrawable();
        selectedDrawable.setShape(GradientDrawable.RECTANGLE);
        selectedDrawable.setColor(selectedBackgroundColor);
        selectedDrawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics()));
        int strokeWidthInDp = 3;
        int strokeWidthInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidthInDp, context.getResources().getDisplayMetrics());
        selectedDrawable.setStroke(strokeWidthInPixels, borderColor1);

        Context context2 = this.context;
        int backgroundColor = theme.getKeyBackgroundColor();
        int borderColor = theme.getKeyBackgroundColor();
        // Normal style uses the same 20 dp corners (unit 1 is dip) and 3 dp border, but in the
        // background color, so the border blends in while cards keep the selected card's size.
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.RECTANGLE);
        normalDrawable.setColor(backgroundColor);
        normalDrawable.setCornerRadius(TypedValue.applyDimension(1, 20, context2.getResources().getDisplayMetrics()));
        normalDrawable.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context2.getResources().getDisplayMetrics()), borderColor);

        GradientDrawable tagBackground = RoundedDrawableFactory.createRoundedRect(this.context, theme.getKeyBackgroundColor(), 10f);

        LinearLayout layout = rootView.findViewById(R.id.memberships_layout);
        SharedPreferences sp = this.context.getSharedPreferences("data", Context.MODE_PRIVATE);

        // Without a stored config no cards are built, and the close and buy buttons further down
        // are left without listeners.
        String configJson = sp.getString("member_config", null);
        if (configJson == null) return;
        memberships = new ArrayList();
        com.alibaba.fastjson.JSONObject config = com.alibaba.fastjson.JSONObject.parseObject(configJson);
        com.alibaba.fastjson.JSONArray list = config.getJSONArray("list");
        // Only indexes 0 to 2 are used, so at most three plans show even when the list is longer.
        for (int i = 0; i < list.size(); i++) {
            if (i <= 2) {
                com.alibaba.fastjson.JSONObject item = list.getJSONObject(i);
                int id = item.getIntValue("id");
                String name = item.getString("level_name");
                float price = item.getFloat("price");
                float cost = item.getFloat("cost");
                // Discount is cost minus price truncated to whole units, e.g. cost 30 and price
                // 19.9 give 10.1, shown as "立减10".
                float discountDiscount = (int) (cost - price);
                String discount = "立减" + (int) discountDiscount;
                float salePrice = price;
                // Saving is 100 minus the truncated price-to-cost percentage: 19.9/30 is 66.33,
                // truncated to 66, giving "立省34%".
                int discountRate = 100 - (int) (100.0F * salePrice / cost);
                String save = "立省" + discountRate + "%";
                ClipItem clipItem = new ClipItem(name, discount, salePrice, save, id);
                memberships.add(clipItem);
            }
        }
        LayoutInflater inflater = LayoutInflater.from(this.context);


        for (ClipItem it : memberships) {

            View child = inflater.inflate(R.layout.membership_item, layout, false);
            //set text
            TextView discountView = child.findViewById(R.id.prodcut_discount);
            discountView.setText(it.discount);
            discountView.setBackground(tagBackground);
            discountView.setTextColor(theme.getTextColor());
            TextView nameView = child.findViewById(R.id.prodcut_name);
            nameView.setText(it.name);
            nameView.setTextColor(theme.getTextColor());
            TextView priceView = child.findViewById(R.id.prodcut_price);
            priceView.setText("¥" + it.price);
            priceView.setTextColor(theme.getTextColor());
            TextView saveView = child.findViewById(R.id.prodcut_save);
            saveView.setText(it.saveText);
            saveView.setTextColor(theme.getTextColor());


            // The first card added takes the selected style and becomes selectedView, and the rest
            // start normal; each card's listener gets both drawables and this popup.
            if (selectedView == null) {
                child.setBackground(selectedDrawable);
                selectedView = child;
            } else {
                child.setBackground(normalDrawable);
            }
            SearchClickListener searchClickListener = new SearchClickListener(this, normalDrawable, selectedDrawable);
            child.setOnClickListener(searchClickListener);
            layout.addView(child);
        }
        Button closeBtn = rootView.findViewById(R.id.close_button);
        closeBtn.setOnClickListener(new HideOnClickListener(rootView));

        Button buyButton = rootView.findViewById(R.id.member_buy);
        // Buy button uses a rounded accent background with accent text, matching the selected
        // card's border color.
        GradientDrawable buyBtnDrawable = RoundedDrawableFactory.createRoundedRect(getContext(), theme.getAccentColor(), 10f);
        buyButton.setBackground(buyBtnDrawable);
        buyButton.setTextColor(theme.getAccentTextColor());
        BuyClickListener buyClickListener = new BuyClickListener(this);
        buyButton.setOnClickListener(buyClickListener);
    }

    public MenuMode getMenuMode() {
        return MenuMode.Vip;
    }
}
