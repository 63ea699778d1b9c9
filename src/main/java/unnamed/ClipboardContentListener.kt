package unnamed

/**
 * Told of a preference's new value when its key changes.
 */
fun interface ClipboardContentListener<T> {
    fun onChange(key: String, value: T)
}
