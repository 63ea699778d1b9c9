package unnamed

/** The decorative text styles (花漾字), in the order of the FlowerTypeface names array. */
enum class FlowerTypeface {
    Mars,
    FlowerVine,
    Messy,
    Germinate,
    Fog,
    ProhibitAccess,
    Grass,
    Wind,
    Disabled,
}
