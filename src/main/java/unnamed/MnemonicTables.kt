package unnamed

/**
 * The finals each key types in a double-pinyin scheme, shown as the key's bottom label, by key code
 * (A = 29 … Z = 54, ';' = 74). flypy, abc, mspy and natural follow the speller rules of the Rime
 * schemas double_pinyin_flypy, _abc, _mspy and double_pinyin; sogou and ziguang have no table
 * here, so their keys show no hint.
 */
object MnemonicTables {
    // The 17-key keyboard's own bottom labels; its keys carry none beyond their letters.
    val overrides: Map<Int, String> = emptyMap()

    fun flypy(): Map<Int, String> = mapOf(
        30 to "in", 31 to "ao", 32 to "ai", 34 to "en", 35 to "eng", 36 to "ang", 37 to "ch", 38 to "an",
        39 to "ing/uai", 40 to "iang/uang", 41 to "ian", 42 to "iao", 43 to "uo", 44 to "ie", 45 to "iu",
        46 to "uan", 47 to "iong/ong", 48 to "ue/üe", 49 to "sh", 50 to "zh/ui", 51 to "ei", 52 to "ia/ua",
        53 to "un", 54 to "ou",
    )

    fun abc(): Map<Int, String> = mapOf(
        29 to "zh", 30 to "ou", 31 to "in/uai", 32 to "ia/ua", 33 to "ch", 34 to "en", 35 to "eng", 36 to "ang",
        38 to "an", 39 to "ao", 40 to "ai", 41 to "ue/üe/ui", 42 to "un", 43 to "uo", 44 to "uan", 45 to "ei",
        46 to "er/iu", 47 to "iong/ong", 48 to "iang/uang", 50 to "sh", 51 to "ian", 52 to "ie", 53 to "ing",
        54 to "iao",
    )

    fun mspy(): Map<Int, String> = mapOf(
        74 to "ing", 30 to "ou", 31 to "iao", 32 to "iang/uang", 34 to "en", 35 to "eng", 36 to "ang", 37 to "ch",
        38 to "an", 39 to "ao", 40 to "ai", 41 to "ian", 42 to "in", 43 to "uo", 44 to "un/ün", 45 to "iu",
        46 to "er/uan/üan", 47 to "iong/ong", 48 to "ue/üe", 49 to "sh", 50 to "zh/ui", 51 to "ia/ua", 52 to "ie",
        53 to "ü/uai", 54 to "ei",
    )

    fun natural(): Map<Int, String> = mapOf(
        30 to "ou", 31 to "iao", 32 to "iang/uang", 34 to "en", 35 to "eng", 36 to "ang", 37 to "ch", 38 to "an",
        39 to "ao", 40 to "ai", 41 to "ian", 42 to "in", 43 to "uo", 44 to "un/ün", 45 to "iu", 46 to "uan/üan",
        47 to "iong/ong", 48 to "ue/üe", 49 to "sh", 50 to "zh/ui", 51 to "ia/ua", 52 to "ie", 53 to "ing/uai",
        54 to "ei",
    )

    fun sogou(): Map<Int, String> = emptyMap()

    fun ziguang(): Map<Int, String> = emptyMap()
}
