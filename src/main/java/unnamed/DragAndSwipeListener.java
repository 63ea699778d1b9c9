/*
 * Callback contract for moving one RecyclerView item onto another and for dismissing a single
 * item.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 拖拽与滑动监听器
 */
public interface DragAndSwipeListener {

    boolean onItemMove(RecyclerView.ViewHolder holder, RecyclerView.ViewHolder viewHolder);

    void onItemDismiss(RecyclerView.ViewHolder holder);

}
