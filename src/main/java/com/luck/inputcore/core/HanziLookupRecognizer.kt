/*
 * Calls the native recognizer after making sure the library is loaded, keeps only non-blank
 * results of exactly one code point, removes duplicates and caps the list at limit.
 */
package com.luck.inputcore.core

class HanziLookupRecognizer {
    fun warmUp() {
        HanziLookupNative.ensureLoaded()
    }

    fun recognize(strokes: List<Short>, limit: Int): List<String> {
        HanziLookupNative.ensureLoaded()
        val results = HanziLookupNative.recognize(strokes.toShortArray(), limit)
        return results
            .filter { it.isNotBlank() && it.codePointCount(0, it.length) == 1 }
            .distinct()
            .take(limit)
    }
}
