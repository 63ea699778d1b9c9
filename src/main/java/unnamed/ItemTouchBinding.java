/*
 * Pairs an ItemTouchHelper with the FunctionPanel it works for; the class body only stores both
 * references.
 */
package unnamed;

import androidx.recyclerview.widget.ItemTouchHelper;

public final class ItemTouchBinding implements ItemTouchListener {
   public final ItemTouchHelper itemTouchHelper;
   public final FunctionPanel listener;

    public ItemTouchBinding(final ItemTouchHelper itemTouchHelper, final FunctionPanel listener) {
        this.itemTouchHelper = itemTouchHelper;
        this.listener = listener;
    }
}
