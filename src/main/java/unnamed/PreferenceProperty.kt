package unnamed

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class PreferenceProperty(
    val preferences: SharedPreferences,
    val key: String,
    val defaultValue: Any,
) : ReadWriteProperty<Any?, Any> {

    /**
     * Created on the first addListener call, not when the property is built.
     */
    private val listeners by lazy { emptyListenerSet() }

    override fun getValue(thisRef: Any?, property: KProperty<*>): Any = readValue()
    /**
     * Reading and writing go through the subclass's readValue and storeValue.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Any) = storeValue(value)

    protected abstract fun storeValue(value: Any)

    protected abstract fun readValue(): Any

    protected abstract fun writeValue(editor: SharedPreferences.Editor)

    fun addListener(listener: ClipboardContentListener) {
        listeners.add(listener)
    }
    private companion object {
        fun emptyListenerSet(): MutableSet<ClipboardContentListener> = WeakSets.newWeakSet()
    }
}
