package unnamed;

/**
 * 滑动菜单项操作回调接口
 */
public interface ItemActionListener {
    /**
     * Receives the swipe menu item and the id of the chosen action.
     */
    void onItemAction(SwipeMenuPosition position, int actionId);
}
