/*
 * Keeps shared preferences in step across the app's processes by broadcasting each changed key
 * with its type and value, and applying such broadcasts on the receiving side. sendChange builds
 * the intent and stamps it with the sender's pid. applyChange drops intents from its own pid,
 * writes the value with commit, then notifies the registered listeners. The thread-local
 * suppressed flag is set while an incoming change is written, so a sendChange call made on that
 * thread during the write returns early instead of echoing the change back.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Process
import android.util.Log
import androidx.preference.PreferenceManager
import java.util.concurrent.CopyOnWriteArraySet

object PreferenceBroadcast {
    // Set while this thread applies a change from another process, so it is not broadcast back.
    val suppressed = ThreadLocal<Boolean>()
    /**
     * A copy-on-write set lets listeners add or remove themselves while applyChange is iterating
     * over it.
     */
    val listeners = CopyOnWriteArraySet<PreferenceSyncListener>()

    fun addListener(listener: PreferenceSyncListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: PreferenceSyncListener) {
        listeners.remove(listener)
    }

    /**
     * Returns the applied key, or null when the intent is ignored, malformed, of an unknown type,
     * or the commit fails.
     */
    fun applyChange(context: Context, intent: Intent?): String? {
        if (intent == null || intent.action != "com.solravex.imemodule.action.PREFERENCE_CHANGED") return null
        // Drops broadcasts stamped with this process's own pid by sendChange.
        if (intent.getIntExtra("preference_source_pid", -1) == Process.myPid()) return null

        val key = intent.getStringExtra("preference_key")?.takeIf { x -> x.isNotBlank() } ?: return null
        val type = intent.getStringExtra("preference_type") ?: return null
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // The finally block clears this flag even when an unknown type returns from inside the
        // edit block, which happens before commit runs.
        suppressed.set(true)
        try {
            val changed = preferences.edit().apply {
                when (type) {
                    "removed" -> remove(key)
                    "boolean" -> putBoolean(key, intent.getBooleanExtra("preference_value", false))
                    "int" -> putInt(key, intent.getIntExtra("preference_value", 0))
                    "long" -> putLong(key, intent.getLongExtra("preference_value", 0L))
                    "float" -> putFloat(key, intent.getFloatExtra("preference_value", 0f))
                    "string" -> putString(key, intent.getStringExtra("preference_value").orEmpty())
                    "string_set" -> putStringSet(
                        key,
                        intent.getStringArrayListExtra("preference_value").orEmpty().toSet(),
                    )

                    else -> return null
                }
            }.commit()
            // A failed commit skips listener notification.
            if (!changed) return null
        } finally {
            suppressed.remove()
        }
        // Listeners run after the flag is cleared, and each failure is logged without stopping the
        // rest.
        listeners.forEach { listener ->
            runCatching { listener.onPreferenceChanged(key) }
                .onFailure { error ->
                    Log.e(
                        "ImeKit-Prefs",
                        "preference listener failed key=$key",
                        error,
                    )
                }
        }
        return key
    }

    fun sendChange(context: Context, preferences: SharedPreferences, key: String) {
        if (suppressed.get() == true) return
        // Checking contains first makes a missing key map to "removed" before any type test runs.
        val exists = preferences.contains(key)
        val value = preferences.all[key]
        val intent = Intent("com.solravex.imemodule.action.PREFERENCE_CHANGED")
            .setPackage(context.packageName)
            .addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY)
            .putExtra("preference_key", key)
            .putExtra("preference_source_pid", Process.myPid())

        when {
            !exists -> intent.putExtra("preference_type", "removed")
            value is Boolean -> intent
                .putExtra("preference_type", "boolean")
                .putExtra("preference_value", value)

            value is Int -> intent
                .putExtra("preference_type", "int")
                .putExtra("preference_value", value)

            value is Long -> intent
                .putExtra("preference_type", "long")
                .putExtra("preference_value", value)

            value is Float -> intent
                .putExtra("preference_type", "float")
                .putExtra("preference_value", value)

            value is String -> intent
                .putExtra("preference_type", "string")
                .putExtra("preference_value", value)

            value is Set<*> -> {
                val strings = value.filterIsInstance<String>()
                // A set with any non-String element is not sent at all; for example, a set of "a"
                // and 1 has size 2 but only 1 string, so the method returns.
                if (strings.size != value.size) return
                intent
                    .putExtra("preference_type", "string_set")
                    .putStringArrayListExtra("preference_value", ArrayList(strings))
            }

            else -> {
                // Values of any other type are logged and never broadcast.
                Log.w("ImeKit-Prefs", "skip unsupported preference key=$key type=${value?.javaClass?.name}")
                return
            }
        }
        // setPackage and FLAG_RECEIVER_REGISTERED_ONLY limit delivery to receivers in this package
        // that were registered at runtime.
        context.sendBroadcast(intent)
    }
}
