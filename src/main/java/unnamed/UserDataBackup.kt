/*
 * Zips the app's shared_prefs and databases folders and its external files folder under matching
 * prefixes, then adds a metadata.json entry with the package name, version code and a timestamp. A
 * restore unzips into a fresh cache folder and needs metadata.json to be present. It then copies
 * back whichever of the three folders exist, overwriting files, and deletes the temp folder in a
 * finally block. Both operations return exceptions inside a Result. The folder fields are resolved
 * when the object is first used, so ImeSdkApplication's context must be ready by then.
 */
package unnamed

import com.solravex.imemodule.R
import com.solravex.imemodule.application.ImeSdkApplication
import java.io.BufferedOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToStream

/**
 * 用户数据备份与恢复工具类
 *
 * 功能：
 * 1. 将用户数据打包为 ZIP 文件。
 * 2. 从 ZIP 文件中恢复用户数据到应用内部存储目录。
 */
object UserDataBackup {
    /**
     * JSON 配置实例
     */
    private val json = Json {
        prettyPrint = true
    }

    private val sharedPrefsDir = File(
        ImeSdkApplication.Companion.context.applicationInfo.dataDir,
        "shared_prefs"
    )
    private val databasesDir = File(
        ImeSdkApplication.Companion.context.applicationInfo.dataDir,
        "databases"
    )
    /**
     * If getExternalFilesDir returns null, this !! stops the object from initializing, and every
     * later use of UserDataBackup fails as well.
     */
    private val externalDir = ImeSdkApplication.Companion.context.getExternalFilesDir(null)!!

    /**
     * 将用户数据打包为 ZIP 格式并写入输出流
     *
     * @param dest 备份数据写入的目标输出流
     * @return [Result] 包裹的操作结果，成功为 Unit，失败为异常
     */
    fun writeBackup(dest: OutputStream): Result<Unit> = runCatching {
        // Taken before any data is written, so it records when the backup began.
        val timestamp = System.currentTimeMillis()

        // A stream that is already buffered is used as is, so it is not wrapped in a second
        // 8192-byte buffer.
        val bufferedDest = if (dest is BufferedOutputStream) {
            dest
        } else {
            BufferedOutputStream(dest, 8192)
        }

        // Closing the ZipOutputStream also closes the caller's dest stream.
        ZipOutputStream(bufferedDest).use { zipOut ->
            addDirectoryToZip(
                sharedPrefsDir,
                "shared_prefs",
                zipOut
            )
            addDirectoryToZip(
                databasesDir,
                "databases",
                zipOut
            )
            addDirectoryToZip(externalDir, "external", zipOut)

            // Starting a new entry closes the last directory entry. Restore finds metadata by
            // name, so its place at the end of the archive does not matter.
            zipOut.putNextEntry(
                ZipEntry(
                    "metadata.json"
                )
            )

            val packageInfo = ImeSdkApplication.Companion.context.packageManager.getPackageInfo(
                ImeSdkApplication.Companion.context.packageName,
                0
            )
            val metadata = AppMetadata(
                packageName = packageInfo.packageName,
                versionCode = PackageInfoHelper.versionCode(packageInfo),
                backupTimestamp = timestamp
            )

            json.encodeToStream<AppMetadata>(
                AppMetadata.serializer(),
                metadata,
                zipOut
            )
            zipOut.closeEntry()
        }
    }

    /**
     * 从输入流中恢复用户数据
     *
     * @param src 包含备份数据的输入流
     * @return [Result] 包裹的 [AppMetadata]，成功为元数据，失败为异常
     */
    fun restoreBackup(src: InputStream): Result<AppMetadata> = runCatching {
        // Closing the ZipInputStream also closes the caller's src stream.
        ZipInputStream(src).use { zipIn ->
            val cacheDir = ImeSdkApplication.Companion.context.cacheDir
            val tempDir = cacheDir.resolve(System.currentTimeMillis().toString())
            tempDir.mkdirs()

            try {
                val extracted = ZipUtils.unzipTo(zipIn, tempDir)

                // Matched by name only, so any extracted entry called metadata.json is accepted.
                val metadataJson =
                    extracted.firstOrNull { it.name == "metadata.json" }?.readText()
                        ?: throw RuntimeException(
                            ImeSdkApplication.Companion.context.getString(R.string.exception_user_data_metadata)
                        )
                // The metadata is parsed before any copying. A missing or malformed metadata.json
                // therefore ends the restore with live app data untouched.
                val metadata = json.decodeFromString<AppMetadata>(
                    AppMetadata.serializer(),
                    metadataJson
                )

                val extractedSharedPrefs =
                    File(tempDir, "shared_prefs")
                // A folder missing from the backup leaves the current data as it is.
                // copyRecursively replaces files with the same name but keeps files the backup
                // lacks.
                if (extractedSharedPrefs.exists() && extractedSharedPrefs.isDirectory) {
                    extractedSharedPrefs.copyRecursively(sharedPrefsDir, overwrite = true)
                }

                val extractedDatabases = File(tempDir, "databases")
                if (extractedDatabases.exists() && extractedDatabases.isDirectory) {
                    extractedDatabases.copyRecursively(databasesDir, overwrite = true)
                }

                val extractedExternalDir = File(tempDir, "external")
                if (extractedExternalDir.exists() && extractedExternalDir.isDirectory) {
                    extractedExternalDir.copyRecursively(externalDir, overwrite = true)
                }

                metadata
            } finally {
                // Runs on success and on failure. The metadata value from the try block is still
                // returned.
                tempDir.deleteRecursively()
            }
        }
    }

    /**
     * 将目录及其内容添加到 ZIP 输出流中
     *
     * @param dir    要打包的目录
     * @param prefix ZIP 中该目录的前缀路径
     * @param zipOut ZIP 输出流
     */
    private fun addDirectoryToZip(
        dir: File,
        prefix: String,
        zipOut: ZipOutputStream
    ) {
        // This folder entry is written even when the directory has no files.
        zipOut.putNextEntry(ZipEntry("$prefix/"))
        dir.walkTopDown().forEach { file ->
            val relativePath = file.relativeTo(dir)
            // The walk starts with dir itself, whose relative path is empty. The prefix entry
            // above already stands for it.
            if (relativePath.path == "") return@forEach

            if (file.isDirectory) {
                // Directory entries end in a slash. For example, a file a/b.xml under the prefix
                // shared_prefs is stored as shared_prefs/a/b.xml.
                zipOut.putNextEntry(ZipEntry("$prefix/${relativePath.path}/"))
            } else if (file.isFile) {
                zipOut.putNextEntry(ZipEntry("$prefix/${relativePath.path}"))
                // The file's bytes are streamed into the current entry. The next putNextEntry, or
                // the closing of the stream, closes that entry.
                file.inputStream().use { it.copyTo(zipOut) }
            }
        }
    }
}
