/*
 * Picks the translation endpoint from init data. A non-blank translation_url decides alone, and is
 * null if invalid. Otherwise ai_domain, with trailing slashes removed, gets the translate path
 * appended and is checked the same way.
 */
package unnamed

import com.alibaba.fastjson.JSONObject

object TranslationUrlResolver {

    @JvmStatic
    fun resolveTranslationUrl(initData: JSONObject): String? {
        var value = initData.getString("translation_url")
            ?.trim()
            .orEmpty()

        if (value.isNotBlank()) {
            return if (HttpUtil.isValidUrl(value)) value else null
        }

        value = (initData.getString("ai_domain")
            ?.trim()
            .orEmpty())

        if (value.isBlank()) return null

        val url = value.trimEnd('/') + "/Api/TalkAi/translate"
        return if (HttpUtil.isValidUrl(url)) url else null
    }
}
