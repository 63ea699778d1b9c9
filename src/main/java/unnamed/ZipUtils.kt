/*
 * Extracts the remaining entries of a ZipInputStream into a directory in stream order, copying
 * each file's bytes straight from the stream; a file entry whose canonical path falls outside the
 * destination throws SecurityException.
 */
@file:JvmName("ZipUtils")

package unnamed

import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipInputStream
import kotlin.io.copyTo

fun ZipInputStream.unzipTo(destDir: File): List<File> {
    var entry = nextEntry

    val dstDirCanonicalPath = destDir.canonicalPath

    while (entry != null) {
        if (entry.isDirectory) {
            val dst = File(destDir, entry.name)  //...directory
            dst.mkdir()
        } else {
            val dst = File(destDir, entry.name) //...file

            // Reject entries that resolve outside destDir (directory traversal)
            if (!dst.canonicalPath.startsWith(dstDirCanonicalPath + File.separator)) {
                throw SecurityException()
            }

            dst.parentFile?.mkdirs()
            FileOutputStream(dst).use { fos ->
                copyTo(fos)
            }
        }

        entry = nextEntry
    }

    // Returns only the top-level children of destDir, including any that were there before
    // extraction, or an empty list if the listing fails.
    return destDir.listFiles()?.toList() ?: emptyList()
}
