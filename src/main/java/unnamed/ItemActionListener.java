package unnamed;

/**
 * 滑动菜单项操作回调接口
 */
public interface ItemActionListener {
    /**
     * Receives the tapped swipe menu button (its row layout and its index) and the adapter position of the row.
     */
    void onItemAction(SwipeMenuPosition position, int adapterPosition);
}
