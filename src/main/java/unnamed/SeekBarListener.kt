/*
 * Forwards every progress change, whether made by the user or by code, to the callback; the start
 * and stop of touch tracking are ignored.
 */
package unnamed

import android.widget.SeekBar

// 自定义 Listener 委托
class SeekBarListener(private val callback: (SeekBar, Int) -> Unit) :
    SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        callback(seekBar, progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
