/*
 * Holds a raw mutable list of pending items with an initial capacity of two.
 */
package unnamed;

import java.util.ArrayList;

/**
 * 待处理项目容器
 */
public final class PendingItemsHolder {
    public final ArrayList items = new ArrayList<>(2);
}
