package unnamed

/** A picked layout's input mode flags and its Rime schema; handwriting has none. */
data class ModeConfig(val flags: Int, val schema: String?)
