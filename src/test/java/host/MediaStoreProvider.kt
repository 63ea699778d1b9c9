package host

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import org.robolectric.Robolectric
import java.io.File

/**
 * The device's media store for Robolectric runs (the host's part, registered under MediaStore.AUTHORITY):
 * rows of every collection in one SQLite table, files under the external storage folder at
 * RELATIVE_PATH/DISPLAY_NAME, as the system's media provider keeps them.
 */
class MediaStoreProvider : ContentProvider() {
  private lateinit var db: SQLiteDatabase

  override fun onCreate(): Boolean {
    db = SQLiteDatabase.create(null)
    db.execSQL(
      "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, collection TEXT, _display_name TEXT, " +
        "mime_type TEXT, relative_path TEXT, _data TEXT, date_added INTEGER, date_modified INTEGER, datetaken INTEGER)"
    )
    return true
  }

  override fun insert(uri: Uri, values: ContentValues?): Uri {
    val row = ContentValues(values ?: ContentValues())
    val dir = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)?.trimEnd('/')?.plus("/") ?: "Download/"
    val name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: "file_${System.currentTimeMillis()}"
    row.put("collection", uri.path)
    row.put(MediaStore.MediaColumns.RELATIVE_PATH, dir)
    row.put(MediaStore.MediaColumns.DISPLAY_NAME, name)
    row.put(MediaStore.MediaColumns.DATA, File(Environment.getExternalStorageDirectory(), dir + name).path)
    if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
      row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
    }
    return ContentUris.withAppendedId(uri, db.insertOrThrow("files", null, row))
  }

  override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
    val (where, args) = rowsOf(uri)
    val all = if (selection.isNullOrEmpty()) where else "$where AND ($selection)"
    return db.query("files", projection, all, args + (selectionArgs ?: emptyArray()), null, null, sortOrder)
  }

  override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
    val path = query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null).use { if (it.moveToFirst()) it.getString(0) else null }
      ?: throw java.io.FileNotFoundException(uri.toString())
    File(path).parentFile?.mkdirs()
    return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.parseMode(mode))
  }

  override fun getType(uri: Uri): String? =
    query(uri, arrayOf(MediaStore.MediaColumns.MIME_TYPE), null, null, null).use { if (it.moveToFirst()) it.getString(0) else null }

  override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
    val (where, args) = rowsOf(uri)
    return db.update("files", values, if (selection.isNullOrEmpty()) where else "$where AND ($selection)", args + (selectionArgs ?: emptyArray()))
  }

  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
    val (where, args) = rowsOf(uri)
    return db.delete("files", if (selection.isNullOrEmpty()) where else "$where AND ($selection)", args + (selectionArgs ?: emptyArray()))
  }

  /** A row Uri ends in its id; a collection Uri names the collection its rows were inserted into. */
  private fun rowsOf(uri: Uri): Pair<String, Array<String>> {
    val id = uri.lastPathSegment?.toLongOrNull()
    return if (id != null) "_id = ?" to arrayOf(id.toString()) else "collection = ?" to arrayOf(uri.path ?: "")
  }

  companion object {
    /** Registers a fresh media store with the running Robolectric application. */
    fun install(): MediaStoreProvider = Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
  }
}
