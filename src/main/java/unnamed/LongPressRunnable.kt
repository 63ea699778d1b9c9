package unnamed

/** 帮回复's delete key held down: deletes again every 50 ms until the key is lifted. */
class LongPressRunnable(val owner: DeleteTouchListener) : Runnable {
    override fun run() {
        if (!owner.pressed) return
        owner.longPressFired = true
        owner.owner.handleTap(owner.pressedView)
        owner.longPressHandler?.postDelayed(this, 50)
    }
}
