package unnamed

/** The decorative text style chosen in the candidates bar; Disabled commits plain text. */
object FlowerTypefaceSettings {
    @Volatile
    @JvmStatic
    var current: FlowerTypeface = FlowerTypeface.Disabled
}
