/*
 * Shows up to nine DefaultBtn children as a three-column grid of AI panel actions inside an
 * InputView. The buttons start hidden, and setItemList fills and reveals one button per JSON item.
 * onMeasure counts the visible buttons, derives rows and cell size and stores them for onLayout,
 * so layout relies on a measure pass having run first. loading, responseText and statusCode are
 * the fields AiResponseHandler reads and resets when a request answers; clicks go to
 * BanghuifuClickListener.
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

public class BanghuifuGridLayout extends ViewGroup {
    public int horizontalSpacing; // 水平间距
    public int verticalSpacing;   // 垂直间距
    public Boolean loading = false;
    public int cellWidth;
    public int cellHeight;
    public String responseText = "";
    public int statusCode = 200;
    /**
     * host is set only when the InputView constructor is used; it stays null after the other
     * constructors.
     */
    public InputView host;

    public BanghuifuGridMarker loadAiCallback;
    public String aiText;


    public BanghuifuGridLayout(InputView inputView){
        this(inputView.getContext(), null);
        this.host= inputView;
    }

    public BanghuifuGridLayout(Context context, android.util.AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BanghuifuGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // These nine buttons are the only children; setItemList later reuses them by index.
        for (int i = 0; i < 9; i++) {
            DefaultBtn btn = new DefaultBtn(context, null);
            btn.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            btn.setVisibility(GONE);
            btn.setOnClickListener(new BanghuifuClickListener(this, context));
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
                // The slot is counted over visible children only, so a hidden button leaves no
                // hole; the fifth visible button, index 4, lands at row 1, column 1.
                int row = visibleIndex / 3;
                int col = visibleIndex % 3;

                // Padding 0, cellWidth 100 and spacing 15 put columns at x = 0, 115 and 230.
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
        // Adding 2 and dividing by 3 is a round-up: 8 visible gives 10 / 3 = 3 rows, 3 gives 1, 5
        // gives 2, and none gives 0, lifted to 1 by max.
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
        // Cells share the width after two gaps, (330 - 30) / 3 = 100 at spacing 15, and the height
        // after rows - 1 gaps, (300 - 30) / 3 = 90 for 3 rows; a negative result from a zero spec
        // clamps to 1.
        cellHeight = Math.max(1, (parentHeight - (rows - 1) * verticalSpacing) / rows);  // 按行数均分高度

        // 设置每个子视图的大小
        int widthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
        // GONE buttons are skipped by measureChildren; the visible ones get exactly one cell.
        measureChildren(widthSpec, heightSpec); // 测量所有子视图

        // An exact height is taken as the measured size, squeezing the cells to fit.
        if (heightMode == MeasureSpec.EXACTLY) {
            // 如果父视图强制指定了高度，直接使用
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // 如果没有强制指定高度，使用子视图高度 + 间距 + 内边距计算总高度
            int childrenHeight = rows * cellHeight + (rows - 1) * verticalSpacing;
            // Without an exact height, the size follows the cells: 3 rows of 90 plus two gaps of
            // 15 gives 300, and 3 rows clamped to 1 give 33.
            int totalHeight = childrenHeight + getPaddingTop() + getPaddingBottom();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), totalHeight);
        }
    }

    /**
     * The list may hold at most nine items, one per child button. Buttons past the list's end are
     * hidden.
     */
    public void setItemList(List<JSONObject> jsonObjectList) {
        for (int i = 0; i < jsonObjectList.size(); i++) {
            JSONObject item = jsonObjectList.get(i);
            DefaultBtn btn = (DefaultBtn) this.getChildAt(i);
            String emoji = item.getString("emoji");
            String title = item.getString("title");;
            if(emoji==null){
                emoji="";
            }
            if(title==null){
                title="";
            }
            String labelText = emoji+title;
            btn.panelAction = item.getString("_panel_action");
            if(btn.panelAction==null){
                btn.panelAction= "";
            }
            try{
                // Every listed button has enabled cleared, whether or not the id reads below
                // succeed.
                btn.enabled = false;
                // Unboxing a missing style_id or custom_id throws; the catch then keeps both
                // previous ids, since neither is assigned until both reads succeed.
                int styleId = item.getInteger("style_id");
                int customId = item.getInteger("custom_id");
                btn.styleId = styleId;
                btn.customId = customId;
            }
            catch (Exception e){}
            btn.label.setText(labelText);
            btn.label.setTextSize(12);
            btn.setContentDescription(labelText);
            btn.setVisibility(View.VISIBLE);
        }
        for (int i = jsonObjectList.size(); i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.GONE);
        }
    }

    public void setLoadAiCallback(BanghuifuGridMarker loadAiCallback) {
        this.loadAiCallback = loadAiCallback;
    }

    public void setNeedAiText(String aiText) {
        this.aiText = aiText;
    }



    /**
     * Hex-encodes the MD5 digest in lowercase, giving 32 characters from the default-charset
     * bytes; on any exception, a null input included, it returns an empty string.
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
