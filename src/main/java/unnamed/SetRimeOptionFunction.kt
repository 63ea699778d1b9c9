/*
 * Exposes Rime.Companion.setRimeOption as a two-argument function, passing the option name and the
 * boolean through unchanged.
 */
package unnamed

import com.luck.inputcore.core.Rime

class SetRimeOptionFunction(private val holder: Rime.Companion) : Function2<String, Boolean, Unit> {
    override fun invoke(p0: String, p1: Boolean) {
        holder.setRimeOption(p0, p1)
    }
}
