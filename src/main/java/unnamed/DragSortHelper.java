/*
 * ItemTouchHelper for drag reordering that keeps a public reference to the TouchCallback it was
 * built with, so callers can reach it later.
 */
package unnamed;

import androidx.recyclerview.widget.ItemTouchHelper;

// ====== 拖动排序 ======
public final class DragSortHelper extends ItemTouchHelper {

    public final TouchCallback callback;

    public DragSortHelper(TouchCallback callback) {
        super(callback);
        this.callback = callback;
    }
}
