/*
 * Builds a themed grid button: a centered LinearLayout with a rounded background from the current
 * theme, holding a hidden ImageView that plays a frame animation as a busy indicator, followed by
 * a text label. The grid layouts fill panelAction, styleId, customId and the label from item data,
 * and AiResponseHandler later restores the label text and hides the icon again.
 */
package com.solravex.imemodule.entity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solravex.imemodule.R;
import com.solravex.imemodule.data.theme.Theme;
import com.solravex.imemodule.data.theme.ThemeManager;

import unnamed.RoundedDrawableFactory;

public class DefaultBtn extends LinearLayout {
    public String panelAction = "";
    public final TextView label;
    public final ImageView icon;
    public int styleId = 0;
    public int customId  = 0;
    public boolean enabled  = true;
    public boolean iconOnly  = false;
    public DefaultBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Theme theme = ThemeManager.getCurrentTheme();
        // Theme colors are read once here, so the button keeps them until its background and text
        // color are set again.
        this.setBackground(RoundedDrawableFactory.createRoundedRect(getContext(), theme.getKeyBackgroundColor(), 10f));
        this.setGravity(Gravity.CENTER);

        // 初始化并添加 icon
        icon = new ImageView(context);
        // ViewGroup.LayoutParams sizes are in pixels, so the icon is 40 by 40 pixels whatever the
        // screen density.
        icon.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
        icon.setVisibility(GONE);
        this.addView(icon);
        // 加载帧动画作为加载指示
        AnimationDrawable animation = (AnimationDrawable) getResources()
                .getDrawable(R.drawable.frame_animation);
        // The animation starts before the icon is ever shown, so it is already running whenever a
        // caller makes the GONE icon visible.
        animation.start();
        icon.setImageDrawable(animation);

        // 初始化并添加 label
        label = new TextView(context);
        label.setTextColor(theme.getKeyTextColor());
        if (!iconOnly) {
            label.setText("➕");
            this.addView(label);
        }

    }


}
