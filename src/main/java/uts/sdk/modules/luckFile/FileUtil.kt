package uts.sdk.modules.luckFile

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * 文件工具类
 * 专门处理Android系统SDK相关的功能
 */
object FileUtil {
  
  /**
   * 获取Build.VERSION.SDK_INT（实际设备的 SDK 版本号）
   */
  @JvmStatic
  fun getBuildSdkInt(): Int {
    return Build.VERSION.SDK_INT
  }
  
  /**
   * 获取应用的 targetSdk（目标 SDK 版本）
   */
  @JvmStatic
  fun getTargetSdkVersion(): Int {
    return try {
      // 从 AndroidManifest 读取 targetSdkVersion
      // Android 系统会在安装时从 AndroidManifest 读取并存储到 ApplicationInfo
      // 这个值就是 AndroidManifest 中配置的 targetSdkVersion
      val context = UTSAndroid.getAppContext()
      // The return exits getTargetSdkVersion itself, so a missing app context and a thrown
      // exception both give -1.
      if (context == null) {
        return -1
      }
      val applicationInfo = context.applicationInfo
      applicationInfo.targetSdkVersion
    } catch (e: Exception) {
      // 如果无法获取，返回 -1 表示未知
      -1
    }
  }
  
  /**
   * 保存媒体文件到媒体库
   *  
   * @param context 应用上下文
   * @param sandboxPath 沙箱文件路径
   * @param fileType 文件类型
   * @param fileName 文件名
   * @return { code: number, msg: string, path: string }
   */
  @JvmStatic
  fun saveMediaFile(
    context: Context,
    sandboxPath: String,
    fileType: String,
    fileName: String? = null
  ): UTSJSONObject {
    val sourceFile = File(sandboxPath)
    // A missing source file is reported before any MediaStore row is created, so nothing needs to
    // be cleaned up.
    if (!sourceFile.exists()) {
      return UTSJSONObject().apply {
        set("code", -1)
        set("msg", "文件路径不存在")
        set("path", "")
      }
    }
    
    // 获取文件名（如果没有提供，默认拼接上后缀名）
    var finalFileName = fileName ?: sourceFile.name
    // The extension comes from the source file, not from fileName, so a fileName of "a.png" for
    // "photo.jpg" still yields image/jpeg.
    var extension = sourceFile.extension.lowercase()
    // Example: sandboxPath ".../clip" with fileType "VIDEO" gives extension "mp4", and the display
    // name becomes "clip.mp4". A fileName of "my.v1" keeps its dot and gets no suffix. An unknown
    // fileType leaves the extension empty, and the file falls to the octet-stream branch.
    if (extension.isEmpty()) {
      // 如果没有扩展名，根据文件类型添加默认扩展名
      val sufName = when (fileType.lowercase()) {
        "image" -> "jpg"
        "video" -> "mp4"
        "audio" -> "mp3"
        else -> ""
      }
      extension = sufName
      if (sufName.isNotEmpty()) {
        // 只有在文件名不包含扩展名时才拼接
        if (!finalFileName.contains(".")) {
          finalFileName = "$finalFileName.${sufName}"
        }
      }
    }
    
    // 根据文件扩展名确定MIME类型和媒体库Collection
    val mimeData = when {
      // When the platform has no MIME type for the extension, "<kind>/<extension>" as spelled is used.
      setOf("jpg", "jpeg", "png", "webp", "bmp", "gif").contains(extension) -> Triple(
        "image/$extension",
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        Environment.DIRECTORY_PICTURES
      )
      // The branches are tried in order, and each extension appears in only one set. Every branch
      // apart from images and videos targets the Downloads collection and folder.
      setOf("mp4", "m4v", "mov", "avi", "mkv", "flv", "wmv").contains(extension) -> Triple(
        "video/$extension",
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
        Environment.DIRECTORY_MOVIES
      )
      // 音频文件保存到 Downloads
      setOf("mp3", "m4a", "aac", "wav", "flac", "ogg", "wma").contains(extension) -> Triple(
        "audio/$extension",
        MediaStore.Downloads.EXTERNAL_CONTENT_URI,
        Environment.DIRECTORY_DOWNLOADS
      )
      // 文档类文件，存到 Downloads
      setOf("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "csv", "xml", "json", "html", "htm", "md", "log").contains(extension) -> Triple(
        "application/$extension",
        MediaStore.Downloads.EXTERNAL_CONTENT_URI,
        Environment.DIRECTORY_DOWNLOADS
      )
      // 压缩包类文件
      setOf("zip", "rar", "7z", "tar", "gz", "bz2").contains(extension) -> Triple(
        "application/$extension",
        MediaStore.Downloads.EXTERNAL_CONTENT_URI,
        Environment.DIRECTORY_DOWNLOADS
      )
      // APK 文件
      setOf("apk", "xapk").contains(extension) -> Triple(
        "application/vnd.android.package-archive",
        MediaStore.Downloads.EXTERNAL_CONTENT_URI,
        Environment.DIRECTORY_DOWNLOADS
      )
      else -> {
        // 默认存到 Downloads，使用通用二进制 MIME
        Triple("application/octet-stream", MediaStore.Downloads.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_DOWNLOADS)
      }
    }
    
    // The Triple carries the fallback MIME type, the collection to insert into and the
    // RELATIVE_PATH folder.
    val (rawMimeType, collection, directory) = mimeData
    val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: rawMimeType
    
    // 使用 ContentResolver 插入到媒体库
    val timestamp = System.currentTimeMillis()
    // DATE_ADDED and DATE_MODIFIED are stored in seconds and DATE_TAKEN in milliseconds. For
    // example, 12_345 ms is stored as 12 and 12345 respectively.
    val contentValues = ContentValues().apply {
      put(MediaStore.MediaColumns.DISPLAY_NAME, finalFileName)
      put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
      put(MediaStore.MediaColumns.RELATIVE_PATH, directory)
      put(MediaStore.MediaColumns.DATE_ADDED, timestamp / 1000)
      put(MediaStore.MediaColumns.DATE_MODIFIED, timestamp / 1000)
      put(MediaStore.MediaColumns.DATE_TAKEN, timestamp)
    }
    
    return try {
      val contentResolver = context.contentResolver
      // Insert creates the destination entry before any bytes are written. A null Uri is reported
      // as a creation failure.
      val uri = contentResolver.insert(collection, contentValues)
      
      if (uri == null) {
        return UTSJSONObject().apply {
          set("code", -1)
          set("msg", "创建文件失败")
          set("path", "")
        }
      }
      
      // 用输入输出流，将沙盒的媒体文件添加到外部存储
      try {
        // If openOutputStream returns null, the safe call skips the copy and execution continues
        // to the success path.
        contentResolver.openOutputStream(uri)?.use { outputStream ->
          FileInputStream(sourceFile).use { inputStream ->
            inputStream.copyTo(outputStream)
          }
        }
      } catch (e: Exception) {
        // On a failed copy the inserted row is removed so that no half-written entry is left
        // behind. Errors from the delete itself are swallowed, and the original exception is
        // rethrown to the outer catch, which turns it into code -1.
        runCatching { contentResolver.delete(uri, null, null) }
        throw e
      }
      
      // 获取文件的本地路径
      val filePath = getPathFromUri(context, uri) ?: "未知路径"
      
      // 扫描文件
      MediaScannerConnection.scanFile(
        context,
        arrayOf(filePath),
        arrayOf(mimeType),
        null
      )
      
      // The path reported here is the DATA column value, or the content Uri string when DATA is
      // unavailable.
      UTSJSONObject().apply {
        set("code", 0)
        set("msg", "保存成功")
        set("path", filePath)
      }
    } catch (e: Exception) {
      // Any exception, including the rethrown copy failure, is converted into a failure object
      // whose message carries the exception text.
      e.printStackTrace()
      UTSJSONObject().apply {
        set("code", -1)
        set("msg", "保存失败：${e.message}")
        set("path", "")
      }
    }
  }
  
  /**
   * 通过 Uri 获取本地路径
   */
  private fun getPathFromUri(context: Context, uri: Uri): String? {
    // A missing row, a missing column or a query exception all become null here, and null is then
    // replaced by the Uri string. The function therefore never returns null.
    val path = try {
      val projection = arrayOf(MediaStore.MediaColumns.DATA)
      context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) {
          val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
          cursor.getString(columnIndex)
        } else {
          null
        }
      }
    } catch (e: Exception) {
      null
    }
    // 如果无法获取路径，返回 Uri 字符串
    return if (path.isNullOrEmpty()) uri.toString() else path
  }
  
  /**
   * 从 content:// Uri 获取真实文件路径
   */
  @JvmStatic
  fun getRealPathFromContentUri(contentUri: String): String {
    // 获取应用上下文
    val context = UTSAndroid.getAppContext()
    // Without an app context no lookup is possible, so the input is returned unchanged. The input
    // string is also the fallback result on every path below.
    if (context == null) {
      return contentUri
    }
    
    // Picker Uris and other Uris go through the same MediaStore lookup. Each returns the resolved
    // path if one is found, or the original string otherwise.
    return try {
      val uri = Uri.parse(contentUri)
      
      // 对于选择器的 Uri，优先尝试从 MediaStore 查询真实路径
      if (contentUri.startsWith("content://media/picker/")) {
        // 先尝试查询 MediaStore
        val path = getPathFromMediaStore(context, uri)
        if (path != null) {
          return path
        }
        
        // 如果无法获取真实路径，直接返回原路径
        return contentUri
      }
      
      // 对于其他 content:// Uri，也尝试从 MediaStore 查询
      val path = getPathFromMediaStore(context, uri)
      if (path != null) {
        return path
      }
      
      // 如果都无法获取路径，返回原路径
      contentUri
    } catch (e: Exception) {
      e.printStackTrace()
      // 如果出错，返回原路径
      contentUri
    }
  }
  
  /**
   * 从媒体库查询文件路径
   */
  private fun getPathFromMediaStore(context: Context, uri: Uri): String? {
    // First attempt: read DATA and accept it only if a file exists at that path.
    try {
      // 首先尝试使用 MediaStore.MediaColumns.DATA 直接获取路径
      // 这是最直接的方式，可以直接从 MediaStore 获取到文件路径
      val dataProjection = arrayOf(MediaStore.MediaColumns.DATA)
      context.contentResolver.query(uri, dataProjection, null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) {
          val dataIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
          val filePath = cursor.getString(dataIndex)
          if (filePath != null && filePath.isNotEmpty()) {
            // 验证文件是否存在
            val file = File(filePath)
            if (file.exists()) {
              return filePath
            }
          }
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    
    // Second attempt: join RELATIVE_PATH and DISPLAY_NAME under the external storage root without
    // checking that the file exists. Because the two are concatenated with no separator,
    // "Pictures/" plus "a.jpg" gives "<external>/Pictures/a.jpg". getColumnIndexOrThrow throws
    // when the provider lacks one of the three columns, and that exception yields null.
    return try {
      // 如果直接获取路径失败，尝试通过关联字段构建路径
      // 首先尝试查询 DISPLAY_NAME 和 RELATIVE_PATH
      val relativePathProjection = arrayOf(
        MediaStore.MediaColumns.DISPLAY_NAME,
        MediaStore.MediaColumns.RELATIVE_PATH,
        MediaStore.MediaColumns.DATA
      )
      
      context.contentResolver.query(uri, relativePathProjection, null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) {
          val relativePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH))
          val displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME))
          val dataPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
          
          // 优先尝试构建路径
          if (!relativePath.isNullOrEmpty() && !displayName.isNullOrEmpty()) {
            val externalStorage = Environment.getExternalStoragePublicDirectory("")
            val fullPath = java.io.File(externalStorage, relativePath + displayName).absolutePath
            return fullPath
          }
          
          // 否则如果 DATA 字段有值，直接返回
          if (!dataPath.isNullOrEmpty()) {
            return dataPath
          }
        }
      }
      null
    } catch (e: Exception) {
      e.printStackTrace()
      null
    }
  }
  
  /**
   * 只保留显示名称中的最后一段文件名
   */
  private fun lastPathSegmentOf(name: String?): String? {
    // Both separator styles are stripped. Example: "dir/sub\\x.mp4" gives "x.mp4", while "a/", "."
    // and ".." give null, so callers fall back to a generated name.
    val segment = name?.substringAfterLast('/')?.substringAfterLast('\\')
    return if (segment.isNullOrEmpty() || segment == "." || segment == "..") null else segment
  }
  
  /**
   * 复制视频到沙盒（专门用于视频文件）
   * 使用通用的复制方式，不依赖 MediaStore.Video
   */
  @JvmStatic
  fun copyVideoToSandbox(
    context: Context,
    sourcePath: String,
    appCachePath: String,
    fileName: String? = null
  ): UTSJSONObject {
    return try {
      val sourceFile = if (sourcePath.startsWith("content://")) {
        // content:// URI，需要先复制到临时文件
        val uri = Uri.parse(sourcePath)
        val inputStream = context.contentResolver.openInputStream(uri)
        if (inputStream == null) {
          return UTSJSONObject().apply {
            set("code", -1)
            set("msg", "无法打开源文件")
            set("path", "")
          }
        }
        // 获取原始文件名
        val originalFileName = fileName ?: run {
          // 尝试从 DISPLAY_NAME 获取
          context.contentResolver.query(
            uri,
            arrayOf(MediaStore.MediaColumns.DISPLAY_NAME),
            null,
            null,
            null
          )?.use { cursor ->
            if (cursor.moveToFirst()) {
              // A null result from lastPathSegmentOf, like an empty cursor, falls through to
              // "video_<millis>.mp4".
              lastPathSegmentOf(cursor.getString(0))
            } else {
              null
            }
          } ?: "video_${System.currentTimeMillis()}.mp4"
        }
        // 复制到临时文件
        val tempFile = File(appCachePath, "temp_${System.currentTimeMillis()}_$originalFileName")
        inputStream.use { input ->
          FileOutputStream(tempFile).use { output ->
            input.copyTo(output)
          }
        }
        tempFile
      } else {
        // 普通文件路径
        File(sourcePath)
      }
      
      if (!sourceFile.exists()) {
        return UTSJSONObject().apply {
          set("code", -1)
          set("msg", "源文件不存在")
          set("path", "")
        }
      }
      
      // 获取原始文件名，如果没有提供则使用源文件名
      val originalFileName = fileName ?: sourceFile.name
      // With no dot, substringAfterLast returns the default "mp4" and substringBeforeLast returns
      // the whole name. Example: "clip" gives "clip_<millis>.mp4", and "clip.mov" gives
      // "clip_<millis>.mov". When fileName is null for a content source, the base is the temporary
      // file's name, so it keeps the "temp_<millis>_" prefix.
      val fileExtension = originalFileName.substringAfterLast('.', "mp4")
      
      // 使用原始文件名 + 时间戳，以避免重复
      val destFileName = "${originalFileName.substringBeforeLast('.')}_${System.currentTimeMillis()}.${fileExtension}"
      
      // Example: appCachePath "/x/app/cache" resolves the destination directory to "/x/app/doc".
      val cacheFile = File(appCachePath)
      // doc路径是在cache路径上一级
      val docPath = File(cacheFile.parentFile, "doc")
      
      // 创建 doc 目录（如果不存在）
      if (!docPath.exists()) {
        docPath.mkdirs()
      }
      
      val destFile = File(docPath, destFileName)
      
      // 复制文件
      sourceFile.inputStream().use { input ->
        FileOutputStream(destFile).use { output ->
          input.copyTo(output)
        }
      }
      
      // 如果源文件是临时文件（从 content:// 复制的），删除临时文件
      if (sourcePath.startsWith("content://") && sourceFile.absolutePath.contains("temp_")) {
        sourceFile.delete()
      }
      
      UTSJSONObject().apply {
        set("code", 0)
        set("msg", "复制成功")
        set("path", destFile.absolutePath)
      }
    } catch (e: Exception) {
      e.printStackTrace()
      UTSJSONObject().apply {
        set("code", -1)
        set("msg", "复制失败：${e.message}")
        set("path", "")
      }
    }
  }
  
  /**
   * 复制 Picker content:// 文件到沙盒
   * 
   * @param context 应用上下文
   * @param contentUri content:// URI 字符串
   * @param appCachePath 应用缓存目录路径
   * @param fileName 文件名（可选）
   * @returns { code: Number, msg: String, path: String }
   */
  @JvmStatic
  fun copyPickerToSandbox(
    context: Context,
    contentUri: String,
    appCachePath: String,
    fileName: String? = null
  ): UTSJSONObject {
    return try {
      val uri = Uri.parse(contentUri)
      
      // 打开输入流
      val inputStream = context.contentResolver.openInputStream(uri)
      // Returning here exits the whole function with a failure object, before any name lookup or
      // directory creation happens.
      if (inputStream == null) {
        return UTSJSONObject().apply {
          set("code", -1)
          set("msg", "无法打开源文件")
          set("path", "")
        }
      }
      
      // 获取文件名
      val fileNameData = fileName ?: run {
        context.contentResolver.query(
          uri,
          arrayOf(MediaStore.MediaColumns.DISPLAY_NAME),
          null,
          null,
          null
        )?.use { cursor ->
          if (cursor.moveToFirst()) {
            lastPathSegmentOf(cursor.getString(0))
          } else {
            null
          }
        } ?: "file_${System.currentTimeMillis()}"
      }
      
      val cacheFile = File(appCachePath)
      // doc路径是在cache路径上一级
      val docPath = File(cacheFile.parentFile, "doc")
      
      // 创建 doc 目录（如果不存在）
      if (!docPath.exists()) {
        docPath.mkdirs()
      }
      
      // 生成目标文件名
      // The provider's type is asked for only when the name has no extension.
      val extension = if ('.' in fileNameData) fileNameData.substringAfterLast('.')
        else MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(uri)) ?: "mp4"
      // Examples: "report.pdf" gives "report_<millis>.pdf". "photo" from a provider reporting
      // image/png gives "photo_<millis>.png". A name with no dot and no known type gets ".mp4".
      val destFileName = "${fileNameData.substringBeforeLast('.')}_${System.currentTimeMillis()}.$extension"
      val destFile = File(docPath, destFileName)
      
      // 复制文件内容
      inputStream.use { input ->
        FileOutputStream(destFile).use { output ->
          input.copyTo(output)
        }
      }
      
      UTSJSONObject().apply {
        set("code", 0)
        set("msg", "复制成功")
        set("path", destFile.absolutePath)
      }
    } catch (e: Exception) {
      e.printStackTrace()
      UTSJSONObject().apply {
        set("code", -1)
        set("msg", "复制失败：${e.message}")
        set("path", "")
      }
    }
  }
}
