package uts.sdk.modules.luckFile

import android.app.Application
import android.content.ContentValues
import android.provider.MediaStore
import org.robolectric.RuntimeEnvironment
import host.MediaStoreProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileUtilTest {
  private val app: Application = RuntimeEnvironment.getApplication()
  private val bytes = ByteArray(3000) { (it * 7).toByte() }

  @Before
  fun mediaStore() {
    MediaStoreProvider.install()
  }

  private fun sandboxFile(name: String) = File(app.cacheDir, name).apply { writeBytes(bytes) }

  @Test
  fun saveMediaFilePutsAnImageIntoMediaStore() {
    val result = FileUtil.saveMediaFile(app, sandboxFile("photo.png").path, "image")
    assertEquals(0, result["code"])
    val path = result["path"] as String
    assertArrayEquals(bytes, File(path).readBytes())
    val row = app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
      arrayOf(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA), null, null, null)!!
      .use { it.moveToFirst(); listOf(it.getString(0), it.getString(1), it.getString(2)) }
    assertEquals(listOf("photo.png", "image/png", path), row)
  }

  @Test
  fun saveMediaFileWithoutTheFileFails() {
    val result = FileUtil.saveMediaFile(app, File(app.cacheDir, "gone.png").path, "image")
    assertEquals(listOf(-1, "文件路径不存在", ""), listOf(result["code"], result["msg"], result["path"]))
  }

  private fun pickedUri(name: String): String {
    val uri = app.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
      ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, name); put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies") })!!
    app.contentResolver.openOutputStream(uri)!!.use { it.write(bytes) }
    return uri.toString()
  }

  @Test
  fun copyPickerToSandboxCopiesIntoTheDocFolder() {
    val result = FileUtil.copyPickerToSandbox(app, pickedUri("clip.mov"), app.cacheDir.path)
    val copy = File(result["path"] as String)
    assertEquals(File(app.cacheDir.parentFile, "doc"), copy.parentFile)
    assertTrue(copy.name, copy.name.matches(Regex("clip_\\d+\\.mov")))
    assertArrayEquals(bytes, copy.readBytes())
  }

  @Test
  fun copyVideoToSandboxNamesAFileWithoutExtensionMp4() {
    val result = FileUtil.copyVideoToSandbox(app, sandboxFile("clip").path, app.cacheDir.path)
    val copy = File(result["path"] as String)
    assertTrue(copy.name, copy.name.matches(Regex("clip_\\d+\\.mp4")))
    assertArrayEquals(bytes, copy.readBytes())
  }

  @Test
  fun getRealPathFromContentUriGivesTheStoredFile() {
    val uri = pickedUri("clip.mov")
    assertEquals(File(android.os.Environment.getExternalStorageDirectory(), "Movies/clip.mov").path, FileUtil.getRealPathFromContentUri(uri))
  }
}
