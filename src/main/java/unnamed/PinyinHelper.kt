package unnamed

/**
 * Pinyin of Chinese text from the shared pinyindb dictionary, in the output format that
 * [DefaultValues] names: themeSetting is the ü form (u:, v, ü), modeSetting the case (upper, lower)
 * and layoutSetting the tone (number, none, mark).
 */
object PinyinHelper {
    private const val VOWELS = "aeiouü"
    private const val MARKS = "āáǎàēéěèīíǐìōóǒòūúǔùǖǘǚǜ"

    /** Each character's first reading, joined by spaces; characters without one are left out. */
    fun toPinyin(text: String, format: DefaultValues): String {
        val root = SettingsDefaults.sharedInstance.pinyinDict ?: return ""
        return text.mapNotNull { c ->
            val readings = root.children[Integer.toHexString(c.code).uppercase()]?.value ?: return@mapNotNull null
            val first = readings.substring(readings.indexOf('[') + 1, readings.lastIndexOf(']')).split(',')[0]
            format(first, format)
        }.joinToString(" ")
    }

    private fun format(reading: String, format: DefaultValues): String {
        val tone = reading.last().takeIf { it.isDigit() }?.digitToInt() ?: 5
        var syllable = reading.trimEnd { it.isDigit() }
        val markTone = format.layoutSetting === ChoiceMarker.third
        syllable = when {
            markTone || format.themeSetting === ScreenMarker.third -> syllable.replace("u:", "ü")
            format.themeSetting === ScreenMarker.second -> syllable.replace("u:", "v")
            else -> syllable
        }
        syllable = when {
            markTone -> mark(syllable, tone)
            format.layoutSetting === ChoiceMarker.first -> syllable + tone
            else -> syllable
        }
        return if (format.modeSetting === SentinelValue.primary) syllable.uppercase() else syllable
    }

    /** The mark goes on a or e, else on the o of "ou", else on the last vowel. */
    private fun mark(syllable: String, tone: Int): String {
        if (tone !in 1..4) return syllable
        val at = when {
            'a' in syllable -> syllable.indexOf('a')
            'e' in syllable -> syllable.indexOf('e')
            "ou" in syllable -> syllable.indexOf("ou")
            else -> syllable.indexOfLast { it in VOWELS }
        }
        if (at < 0) return syllable
        val marked = MARKS[VOWELS.indexOf(syllable[at]) * 4 + tone - 1]
        return syllable.substring(0, at) + marked + syllable.substring(at + 1)
    }
}
