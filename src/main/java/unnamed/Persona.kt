package unnamed

/** A chat style of the host's init data (`styles`): the 会聊 request names each by its two ids. */
data class Persona(val styleId: Int, val customId: Int, val title: String, val emoji: String) {
    /** One style of the catalogue (style_id) or of the user's own (custom_id). */
    val key: Any
        get() = styleId to customId
}
