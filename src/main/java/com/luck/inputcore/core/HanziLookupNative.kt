/*
 * Loads the native hanzi_lookup library at most once, using a volatile flag with double-checked
 * locking; recognize is only usable after ensureLoaded.
 */
package com.luck.inputcore.core

internal object HanziLookupNative {
    @Volatile
    private var loaded = false

    fun ensureLoaded() {
        if (loaded) return
        synchronized(this) {
            if (!loaded) {
                System.loadLibrary("hanzi_lookup")
                loaded = true
            }
        }
    }

    external fun recognize(strokes: ShortArray, limit: Int): Array<String>
}
