package unnamed

/** A row whose swipe menu can be open or closed (SwipeMenuLayout). */
interface SwipeMenuState {
    val isMenuOpen: Boolean
}
