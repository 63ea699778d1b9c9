package unnamed

/** What SurfaceSlot holds besides its target keyboard; a new target clears it to NONE. */
enum class SurfaceState { NONE }
