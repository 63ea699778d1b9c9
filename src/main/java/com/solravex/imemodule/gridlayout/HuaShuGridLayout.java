/*
 * Arranges nine hidden DefaultBtn children in a three-column grid, showing one button per JSON
 * item passed to setItemList. onMeasure derives the row count and cell size from the visible
 * buttons and stores cellWidth and cellHeight for onLayout, which therefore needs a prior measure
 * pass. Clicks go to HuaShuClickListener. loading, responseText and statusCode are the fields
 * AiResponseHandler reads and resets when a request returns.
 */
package com.solravex.imemodule.gridlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.solravex.imemodule.R;
import com.solravex.imemodule.entity.DefaultBtn;

import java.security.MessageDigest;
import java.util.List;

import unnamed.InputView;

public class HuaShuGridLayout extends ViewGroup {
    public int horizontalSpacing;
    public int verticalSpacing;
    public Boolean loading = false;
    public int cellWidth;
    public int cellHeight;
    public String responseText = "";
    public int statusCode = 200;
    /**
     * Only the InputView constructor assigns host; it stays null otherwise.
     */
    public InputView host;

    public HuaShuCallback loadAiCallback;



    public HuaShuGridLayout(InputView inputView){
        this(inputView.getContext(), null);
        this.host= inputView;
    }

    public HuaShuGridLayout(Context context, android.util.AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HuaShuGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initButtons(context);
    }


    /**
     * 初始化 9 个子按钮
     */
    public final void initButtons(Context context) {
        // 从资源中读取间距值
        verticalSpacing = horizontalSpacing = context.getResources()
                .getDimensionPixelSize(R.dimen.ai_panel_grid_spacing);
        for (int i = 0; i < 9; i++) {
            DefaultBtn btn = new DefaultBtn(context, null);
            btn.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
             btn.setOnClickListener(new HuaShuClickListener(this));
             btn.iconOnly = true;
            btn.setVisibility(GONE);
            addView(btn);
        }

    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();

        // 过滤掉 GONE 状态的子视图
        int visibleIndex = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            // 只布局可见的子视图
            if (child.getVisibility() != View.GONE) {
                // Slots follow the visible count, not i, so hidden buttons leave no gaps;
                // visibleIndex 4 maps to row 1, column 1.
                int row = visibleIndex / 3;
                int col = visibleIndex % 3;

                // At cellWidth 100, spacing 15 and padding 0, the columns begin at 0, 115 and 230.
                int left = getPaddingLeft() + col * cellWidth + col * horizontalSpacing;
                int top = getPaddingTop() + row * cellHeight + row * verticalSpacing;
                int right = left + cellWidth;
                int bottom = top + cellHeight;
                child.layout(left, top, right, bottom);

                visibleIndex++;

                // 只布局前 9 个可见的子视图
                if (visibleIndex == 9) break;
            }
        }
    }


    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // 计算父视图分配的宽度和高度
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        // 过滤掉 GONE 状态的子视图
        int visibleChildCount = 0;
        // The +2 makes the later division by 3 round up: 7 visible gives 3 rows, 4 gives 2, 1
        // gives 1, and 0 gives 0, raised to 1.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != View.GONE) {
                visibleChildCount++;
            }
        }
        //增加两个位置
        visibleChildCount += 2;

        // 动态计算行数（假设每行显示 3 个子视图）
        int rows = Math.max(1, (visibleChildCount / 3));

        // 计算每个子视图的宽度和高度
        cellWidth = Math.max(1, (parentWidth - 2 * horizontalSpacing) / 3);  // 总间距为 2 * spacing
        // A 300 height over 3 rows at spacing 15 gives (300 - 30) / 3 = 90; a zero spec goes
        // negative and max clamps the cell to 1.
        cellHeight = Math.max(1, (parentHeight - (rows - 1) * verticalSpacing) / rows);  // 按行数均分高度

        // 设置每个子视图的大小
        int widthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
        // measureChildren passes over GONE buttons, sizing only the shown ones.
        measureChildren(widthSpec, heightSpec); // 测量所有子视图

        // When the height is exact, the spec sizes are used as is and the cells shrink to fit.
        if (heightMode == MeasureSpec.EXACTLY) {
            // 如果父视图强制指定了高度，直接使用
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // 如果没有强制指定高度，使用子视图高度 + 间距 + 内边距计算总高度
            int childrenHeight = rows * cellHeight + (rows - 1) * verticalSpacing;
            // Otherwise the cells set the height: 3 rows of 90 plus two gaps of 15 gives 300.
            int totalHeight = childrenHeight + getPaddingTop() + getPaddingBottom();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), totalHeight);
        }
    }

    /**
     * At most nine items may be passed. Unlike the other grids, text size and content description
     * are not set here. Buttons past the list's end are hidden.
     */
    public void setItemList(List<JSONObject> jsonObjectList) {
        for (int i = 0; i < jsonObjectList.size(); i++) {
            JSONObject item = jsonObjectList.get(i);
            DefaultBtn btn = (DefaultBtn) this.getChildAt(i);
            // Unlike the other grids, emoji and title are not defaulted, so a missing one is
            // concatenated as the text null.
            String emoji1 = item.getString("emoji");
            String title = item.getString("title");;
            String labelText = emoji1+title;
            try{
                // Here the style id comes from id, and customId is reset to 0. A missing id fails
                // on unboxing, and the catch keeps the button's previous ids; panelAction and
                // enabled are not touched.
                int styleId = item.getInteger("id");
                btn.styleId = styleId;
                btn.customId = 0;
                String emoji = item.getString("emoji");
            }
            catch (Exception e){}
            btn.label.setText(labelText);
            btn.setVisibility(View.VISIBLE);
        }
        for (int i = jsonObjectList.size(); i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.GONE);
        }
    }

    public void setLoadAiCallback(HuaShuCallback loadAiCallback) {
        this.loadAiCallback = loadAiCallback;
    }



    /**
     * Produces the lowercase hex MD5, 32 characters, of the default-charset bytes; any exception,
     * including a null input, returns an empty string.
     */
    public static String md5(String input) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(input.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
        }
        return "";
    }

}
