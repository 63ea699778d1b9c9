/*
 * Turns a server response into its business data object. If encrypt is 1, the data string is
 * decrypted and parsed. Otherwise data is taken as an object, or parsed from a non-blank string,
 * and null is returned when neither applies.
 */
package unnamed

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import java.security.GeneralSecurityException

internal object ResponseParser2 {
    /**
     * 从原始响应中提取业务数据（自动解密（如需要））
     * @param response 服务器返回的原始 JSONObject
     * @return 业务数据 JSONObject，无数据返回 null
     */
    @Throws(GeneralSecurityException::class)
    fun extractData(response: JSONObject): JSONObject? {
        // fastjson's getIntValue yields 0 when encrypt is absent, so such responses take the
        // unencrypted path.
        val encrypt = response.getIntValue("encrypt")
        if (encrypt == 1) {
            // 加密响应：解密后作为业务数据
            val encryptedData = response.getString("data") ?: ""
            val plainText = AesDecryptor.decryptResponse(encryptedData)
            return JSON.parseObject(plainText)
        } else {
            // 未加密：尝试作为 JSONObject
            val json = response.getJSONObject("data")
            if (json != null) {
                return json
            }
            // 可能是字符串，尝试解析
            val dataStr = response.getString("data")
            // Blank or missing data falls through to the null return instead of being parsed.
            if (dataStr != null && !dataStr.isBlank()) {
                return JSON.parseObject(dataStr)
            }
        }
        return null
    }
}
