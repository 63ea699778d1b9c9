/*
 * Writes a string under "ai_huashu" in the private "data" preferences file, committed
 * asynchronously by apply.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

class HuashuPreferences(context: Context) : CacheStore {

    val prefs: SharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE)

    fun saveHuashu(data: String) {
        prefs.edit().putString("ai_huashu", data).apply()
    }
}
