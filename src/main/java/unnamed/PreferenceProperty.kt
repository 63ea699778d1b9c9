/*
 * Base for a SharedPreferences-backed delegated property. Every read path calls the subclass's
 * readValue and every write path calls its saveValue, whether through Kotlin delegation, the value
 * property or the Java-facing aliases. Listeners go into a set that is created only on the first
 * addListener.
 */
package unnamed

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class PreferenceProperty<T : Any>(
    val preferences: SharedPreferences,
    val key: String,
    val defaultValue: T,
) : ReadWriteProperty<Any?, T> {

    val default: T get() = defaultValue

    val listeners = lazy { emptyListenerSet<T>() }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = readValue()
    /**
     * Reading and writing go through the subclass's readValue and saveValue.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = saveValue(value)

    abstract fun saveValue(value: T)

    abstract fun readValue(): T

    abstract fun writeValue(editor: SharedPreferences.Editor)

    /**
     * T is erased, so the cast is not checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    fun storeValue(value: Any) = saveValue(value as T)

    var value: T
        /**
         * JvmName keeps these accessors from clashing on the JVM with the getValue and setValue
         * methods declared below.
         */
        @JvmName("currentValue") get() = readValue()
        @JvmName("assignValue") set(value) = saveValue(value)

    fun getValue(): T = readValue()

    open fun setValue(value: T) = saveValue(value)

    fun value(): T = readValue()

    fun get(): T = readValue()

    fun load(): T = readValue()

    fun addListener(listener: ClipboardContentListener<T>) {
        listeners.value.add(listener)
    }

    fun removeListener(listener: ClipboardContentListener<T>) {
        // Skips creating the set only to remove from it.
        if (listeners.isInitialized()) listeners.value.remove(listener)
    }

    private companion object {
        fun <T> emptyListenerSet(): MutableSet<ClipboardContentListener<T>> = WeakSets.newWeakSet()
    }
}
