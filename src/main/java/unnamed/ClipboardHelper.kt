/*
 * Reads the primary clipboard into a ClipboardSnapshot held in current, keyed by a SHA-256
 * fingerprint of the sanitized text. refreshClipboard is the main path: it reads the clipboard,
 * caches the snapshot and mirrors changed text into layout prefs. It then hands database writes to
 * one background thread, which trims history to the configured limit and posts the callback to the
 * main thread. Prefs keep the last persisted fingerprint and the dismissed fingerprint, so text is
 * neither stored twice nor re-offered after clearClipboard.
 */
package unnamed

import android.content.ClipboardManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.solravex.imemodule.database.DataBaseKT
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ClipboardHelper {
    /**
     * Volatile, so a snapshot written on one thread is seen by readers on any thread.
     */
    @Volatile
    var current: ClipboardSnapshot? = null
    /**
     * A single thread runs each persist in order, so one insert, count and delete never
     * interleaves with another.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "solraVexSDK-Clipboard").apply {
            priority = 4
        }
    }
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Returns the cached snapshot only when the caller allows it, both clipboard prefs are on, a
     * snapshot exists and its fingerprint differs from the dismissed one. SettingsManager.instance
     * must already be set, or the !! throws.
     */
    fun pendingClipboardChange(enabled: Boolean): ClipboardSnapshot? {
        if (!enabled) return null
        val prefs = SettingsManager.instance!!
        if (!prefs.skinPrefs.clipboardEnabled.value || !prefs.keyPrefs.autoBanghuifuFromClipboard.value) return null
        val snap = current ?: return null
        return if (prefs.layoutPrefs.dismissedClipboardFingerprint.value != snap.fingerprint) snap else null
    }

    /**
     * Replaces current, including with null on a failed read. It never touches prefs or the
     * database.
     */
    fun readClipboardText(context: Context, enabled: Boolean): String? {
        if (!enabled) return null
        val snapshot = readClipboardEntry(context)
        current = snapshot
        return snapshot?.content
    }

    /**
     * Checks only the cached snapshot, so the answer reflects the last read, not the live
     * clipboard.
     */
    fun hasClipboardText(enabled: Boolean): Boolean {
        return enabled && current?.content?.isNotBlank() == true
    }

    fun refreshClipboard(
        context: Context,
        enabled: Boolean,
        needsDatabaseWrite: Boolean,
        callback: (() -> Unit)?
    ): ClipboardSnapshot? {
        if (!enabled) return null
        val snapshot = readClipboardEntry(context)
        // An unreadable, empty or sensitive clipboard clears the cache, so hasClipboardText turns
        // false.
        if (snapshot == null) {
            current = null
            return null
        }
        val previous = current
        current = snapshot
        val prefs = SettingsManager.instance!!
        // Prefs are written only when the fingerprint changed since the last cached snapshot. This
        // includes the first read, when previous is null.
        if (previous?.fingerprint != snapshot.fingerprint) {
            prefs.layoutPrefs.extraSettings.value = snapshot.capturedAt
            prefs.layoutPrefs.clipboardContent.value = snapshot.content
        }
        // With clipboard history off, the snapshot is still cached and returned, but nothing is
        // persisted and callback never runs.
        if (!prefs.skinPrefs.clipboardEnabled.value) return snapshot

        val persistedFingerprint = prefs.layoutPrefs.lastClipboardFingerprint.value
        // Persists when forced, or when this fingerprint is not the last one stored. The same text
        // copied twice in a row is written once.
        if (needsDatabaseWrite || persistedFingerprint != snapshot.fingerprint) {
            executor.execute {
                persistClipboard(callback, snapshot, prefs)
            }
        }
        return snapshot
    }

    /**
     * Marks the current text as dismissed, so pendingClipboardChange returns null until the text
     * changes. The cache itself is kept.
     */
    fun clearClipboard() {
        current?.let { SettingsManager.instance!!.layoutPrefs.dismissedClipboardFingerprint.value = it.fingerprint }
    }

    /**
     * Returns null when there is no clipboard service, no clip, zero items, a clip flagged
     * sensitive, or text that sanitizes to null. Any throwable is logged and also yields null.
     */
    fun readClipboardEntry(context: Context): ClipboardSnapshot? {
        return try {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return null
            val clip = clipboard.primaryClip ?: return null
            if (clip.itemCount <= 0) return null
            val description = clip.description
            val extras = description?.extras
            if (extras != null &&
                (extras.getBoolean("android.content.extra.IS_SENSITIVE", false) ||
                    extras.getBoolean("android.content.extra.IS_SENSITIVE", false))
            ) {
                return null
            }
            val text = clip.getItemAt(0).coerceToText(context).sanitizeUserText() ?: return null
            // Only the first item is read, stamped with wall-clock milliseconds.
            ClipboardSnapshot(System.currentTimeMillis(), text, ContentUtils.sha256Hex(text))
        } catch (t: Throwable) {
            Log.w("solraVexSDK-Clipboard", "read clipboard failed", t)
            null
        }
    }

    fun persistClipboard(callback: (() -> Unit)?, snapshot: ClipboardSnapshot, prefs: SettingsManager) {
        try {
            val dao = DataBaseKT.instance.dao
            dao.insertClipboardItem(snapshot.capturedAt, snapshot.content, snapshot.fingerprint, ContentUtils.classify(snapshot.content).name)
            // The count is taken after the insert. With 55 rows and a limit of 50, the 5 oldest
            // are deleted; a count below the limit gives a negative value that becomes 0.
            val removeCount = (dao.countAll() - prefs.skinPrefs.clipboardLimit.value).coerceAtLeast(0)
            if (removeCount > 0) {
                dao.deleteOldest(removeCount)
            }
            // Set only after the insert and trim succeed, so a failed write is retried on the next
            // refresh because the fingerprints still differ.
            prefs.layoutPrefs.lastClipboardFingerprint.value = snapshot.fingerprint
        } catch (err: Throwable) {
            Log.e(
                "solraVexSDK-Clipboard",
                "persist clipboard failed fingerprint=${snapshot.fingerprint.take(8)}",
                err
            )
        }
        // Runs even after a failed persist, and always on the main thread.
        callback?.let { mainHandler.post { it() } }
    }
}
