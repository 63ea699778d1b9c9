/*
 * Stages the text as UTF-8 in a hidden file beside the destination, named with the current process
 * id so that each process gets its own temporary name.
 */
package unnamed

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object AtomicFileWriter {

    // Writes to a temporary sibling file first, then replaces the destination with it.
    @JvmStatic
    @Throws(IOException::class)
    fun writeTextAtomically(file: File, text: String, originalTransfer: Boolean) {
        val parent = file.parentFile ?: throw IOException("Destination has no parent: ${file.absolutePath}")
        if (!parent.isDirectory && !parent.mkdirs()) {
            throw IOException("Unable to create destination parent: ${parent.absolutePath}")
        }
        val tmp = File(parent, ".${file.name}.${android.os.Process.myPid()}.copying")

        FileOutputStream(tmp).use { output ->
            output.write(text.toByteArray(Charsets.UTF_8))
            output.flush()
            if (originalTransfer) {
                // Only when originalTransfer is set are the bytes forced to the storage device
                // before the rename.
                output.fd.sync()
            }
        }
        // Deleting and renaming are separate steps, so a failure between them leaves no
        // destination file; the temporary file is removed on either failure.
        if (file.exists() && !file.delete()) {
            tmp.delete()
            throw IOException("Unable to replace destination: ${file.absolutePath}")
        }
        if (!tmp.renameTo(file)) {
            tmp.delete()
            throw IOException("Unable to install destination: ${file.absolutePath}")
        }
    }
}
