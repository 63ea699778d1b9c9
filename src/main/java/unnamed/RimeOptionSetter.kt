/*
 * Adapts Rime.Companion.setRimeOption to a two-argument function that takes an option name and a
 * boolean value.
 */
package unnamed

import com.luck.inputcore.core.Rime

class RimeOptionSetter(private val rime: Rime.Companion) : Function2<String, Boolean, Unit> {
    override fun invoke(option: String, value: Boolean) = rime.setRimeOption(option, value)
}
