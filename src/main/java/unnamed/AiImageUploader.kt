package unnamed

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import com.alibaba.fastjson.JSON
import com.solravex.imemodule.application.ImeSdkApplication
import java.net.HttpURLConnection

/**
 * Uploads an attached image (a file:// or content:// uri) to ai_expert_upload_url, derived from
 * ai_domain, signed as AiStreamClient signs; the answer's id and url go with the AI request.
 * Runs on the calling thread.
 */
object AiImageUploader {
    fun upload(context: Context, path: String): DecodeResult2 {
        val initData = ImeSdkApplication.getInitData()
        val url = UrlUtils.buildUploadUrl(initData) ?: return DecodeResult2(null, "AI服务暂不可用，请打开App后重试")
        val bytes = runCatching { context.contentResolver.openInputStream(Uri.parse(path))?.use { it.readBytes() } }.getOrNull()
            ?: return DecodeResult2(null, "没有读取到图片")
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        var conn: HttpURLConnection? = null
        return try {
            conn = HttpUtil.openConnection(url)
            conn.requestMethod = "POST"
            conn.connectTimeout = 10_000
            conn.readTimeout = 30_000
            conn.doOutput = true
            HttpUtil.signRequest(conn, initData)
            conn.setRequestProperty("Content-Type", if (bounds.outMimeType.isNullOrEmpty()) "image/jpeg" else bounds.outMimeType)
            conn.outputStream.use { it.write(bytes) }
            val status = conn.responseCode
            if (status != HttpURLConnection.HTTP_OK) {
                return DecodeResult2(null, if (status == 519) "登录已失效，请打开App重新登录" else "图片上传失败($status)")
            }
            val json = JSON.parseObject(conn.inputStream.bufferedReader().use { it.readText() })
            val data = json.getJSONObject("data")
            if (json.getIntValue("code") != 0 || data == null) {
                return DecodeResult2(null, json.getString("message").orEmpty().ifBlank { "图片上传失败" })
            }
            DecodeResult2(
                AiUploadedImage(
                    path, data.getString("id").orEmpty(), data.getString("url").orEmpty(),
                    data.getIntValue("width"), data.getIntValue("height"), data.getString("sha256").orEmpty(),
                    UploadState.READY,
                )
            )
        } catch (t: Throwable) {
            DecodeResult2(null, "图片上传失败，请检查网络")
        } finally {
            conn?.disconnect()
        }
    }
}
