package unnamed

enum class HorizontalSide {
    LEFT,
    RIGHT,
}
