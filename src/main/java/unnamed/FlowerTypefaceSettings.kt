package unnamed

/** The decorative text style chosen in the candidates bar; Disabled commits plain text. */
object FlowerTypefaceSettings {
    @Volatile
    @JvmStatic
    var current: FlowerTypeface = FlowerTypeface.Disabled

    /** The 花漾字 menu entry turns the chosen style off and on again without forgetting it. */
    @Volatile
    @JvmStatic
    var enabled: Boolean = true
}
