/*
 * Pages a style list for a ViewPager: the constructor splits the "styles" array into groups of up
 * to nine and builds one grid view per group. Pages are created up front and reused, with
 * instantiateItem and destroyItem only attaching and detaching them. Text events from each grid
 * are forwarded to the single callback set on the adapter, and setNeedAiText pushes text down to
 * every grid.
 */
package com.belvora.keyboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends PagerAdapter {

    public PageIndicatorCallback pageIndicatorCallback;

    /**
     * Read when a grid fires an event, not when the grid is built, so it may be set after
     * construction; events are dropped while it is null.
     */
    private loadAiCallback maiCallback;
    public  void setPageIndicatorCallback(PageIndicatorCallback pageIndicatorCallback){
        this.pageIndicatorCallback=pageIndicatorCallback;
    }
    // 自定义接口
    public interface PageIndicatorCallback {
        void onPageChanged(int oldPage, int newPage);
    }

    public interface loadAiCallback {
        void loadText(String text);
        void clearText();
    }
    public  void setLoadAiCallback(loadAiCallback maiCallback){
        this.maiCallback=maiCallback;
    }

    /**
     * Holds every page for the adapter's lifetime; the position in this list is the page index.
     */
    List<View> mListView = new ArrayList<>();

    public MyAdapter(JSONObject mdata, Context ctx, View parent) {
        try{
            List<List> groupedItems = new ArrayList<>();
            JSONArray jsonArray = mdata.getJSONArray("styles");
            // Rounds up so a short last page is kept: 20 styles give ceil(20/9) = 3 pages covering
            // items 0-8, 9-17 and 18-19.
            int totalPages = (int) Math.ceil((double) jsonArray.size() / 9);

            for (int i = 0; i < totalPages; i++) {
                int start = i * 9;
                int end = Math.min(start + 9, jsonArray.size());
                groupedItems.add(jsonArray.subList(start, end));
            }




            for (int i = 0; i < groupedItems.size(); i++) {
                List chunk = groupedItems.get(i);
                // 每个子视图都是一个新的 AbstractNineGridLayout 实例
                AbstractNineGridLayout view = new AbstractNineGridLayout(parent);
                view.setItemList(chunk);
                view.mdata=mdata;
                mListView.add(view);
                view.setLoadAiCallback(new AbstractNineGridLayout.loadAiCallback() {
                    @Override
                    public void loadText(String text) {
                        if (MyAdapter.this.maiCallback != null) {
                            MyAdapter.this.maiCallback.loadText(text);
                        }
                    }
                    @Override
                    public void clearText() {
                        if (MyAdapter.this.maiCallback != null) {
                            MyAdapter.this.maiCallback.clearText();
                        }
                    }
                });
            }
        }catch (Exception e){
            // A missing mdata or "styles" array throws here; pages built before the failure stay,
            // so the adapter may end with fewer pages or none.
            e.printStackTrace();
        }

    }

    //返回view的数量
    @Override
    public int getCount() {
        return mListView.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works by identity because instantiateItem returns the page view itself as the key
        // object.
        return view == object;
    }

    //添加一个已存在的view，并返回该view
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 这里我们不创建新的 View 实例，而是添加已经存在的 View 实例
        container.addView(mListView.get(position),0);  // 添加已存在的 View
        return mListView.get(position);  // 返回这个已存在的 View
    }

    //删除一个view
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in mListView and is added back when its position is
        // needed again.
        container.removeView(mListView.get(position));
    }

    /**
     * Every page is a grid built by the constructor, so the cast holds for each entry.
     */
    public  void setNeedAiText(String text){
        for (int i=0;i<mListView.size();i++){
            AbstractNineGridLayout mynineGridLayout=(AbstractNineGridLayout) mListView.get(i);
            mynineGridLayout.setNeedAiText(text);
        }
    }


}
