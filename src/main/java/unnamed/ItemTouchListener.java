package unnamed;

/**
 * What MenuEntranceAdapter holds while the function grid is being edited: the grid's
 * ItemTouchBinding, whose helper starts a tile's drag.
 */
public interface ItemTouchListener {
}
