package unnamed

/** 话术's delete key held down: deletes again every 50 ms until the key is lifted. */
class RepeatRunnable(val owner: DeleteKeyTouchListener) : Runnable {
    override fun run() {
        if (!owner.repeating) return
        owner.longPressed = true
        owner.host.onDeleteClick(owner.pressedView)
        owner.handler?.postDelayed(this, 50)
    }
}
