/*
 * Finds a KeyedOption by id; null or unknown ids get the fallback.
 */
package unnamed

fun String?.toKeyedOption(): KeyedOption {
    return KeyedOption.all.find { it.id == this } ?: KeyedOption.fallback
}

fun defaultKeyedOption(): KeyedOption {
    return KeyedOption.fallback
}
