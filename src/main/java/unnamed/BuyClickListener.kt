/*
 * Handles a tap on the membership purchase button. It plays key feedback, dims the tapped view and
 * schedules a runnable on it. It then finds the membership whose name matches the product name
 * shown in the selected view, and reports a "buy" analytics event with that membership's
 * productId. If no membership matches, it does nothing more.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Handler
import android.view.View
import android.widget.TextView

import com.solravex.imemodule.R

class BuyClickListener(private val holder:  MembershipPopup): View.OnClickListener {
    override fun onClick(v: View) {
        // 播放按键音和震动
        KeyFeedback.playSound(FeedbackStyle.Standard)
        KeyFeedback.playHaptic(v)
        v.setAlpha(0.5f)
        // The no-argument Handler uses the current thread's Looper, which is the UI thread in a
        // click callback, and it runs the runnable 100 ms later.
        Handler().postDelayed(FullAlphaRunnable(v),100)
        // The displayed name is the only lookup key, and !! throws if selectedView lacks this
        // TextView.
        val proname = holder.selectedView.findViewById<TextView>(R.id.prodcut_name)!!.text.toString()

        // If names are duplicated, the first matching membership wins.
        val pro = holder.memberships.firstOrNull { it.name == proname }
        if(pro != null){
            val code= pro.productId
            // Clipboard errors are swallowed so the analytics event below is still sent.
            try {
                val clipboard = holder.getContext().getSystemService("clipboard") as ClipboardManager
                val clip = ClipData.newPlainText("","")
                clipboard.setPrimaryClip(clip)
            }catch (e: Exception){

            }
            Analytics.sendEvent(holder.getContext(),"buy",code,code.toString())
        }else{
            return
        }

    }

}
