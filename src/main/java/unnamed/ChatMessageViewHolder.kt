/*
 * Binds one search result into a recycled list row as a stack of chat bubbles, then decides
 * whether a paywall overlay covers them. bindMessage rebuilds the bubbles from the result's label
 * and entries, and wires each entry's copy button to onCopyClicked. It then shows or hides the
 * blurred overlay depending on info.count. The purchase button, and a copy tap on a locked result,
 * both switch the host menu to MenuMode.Vip; an unlocked copy commits the entry text through
 * activeHost.service. Toasts and menu changes all go through the activeHost held by
 * SearchResultAdapter.
 */
package unnamed

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solravex.imemodule.R
import eightbitlab.com.blurview.BlurView
import unnamed.ImeSystemHelper.showCustomToast
import unnamed.SearchResultAdapter.activeHost
import unnamed.SearchResultAdapter.setHighlightedText

class ChatMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Views are looked up once, when the holder is created, and every bind reuses them. Each !!
     * throws at construction if the row layout lacks that id.
     */
    val messageContainer: LinearLayout =
        itemView.findViewById<LinearLayout>(R.id.chat_message_container)!!
    val vipOverlay: FrameLayout = itemView.findViewById<FrameLayout>(R.id.vip_overlay)!!
    val premiumFlag: LinearLayout = itemView.findViewById<LinearLayout>(R.id.img_premium_flag)!!
    val purchaseButton: Button = itemView.findViewById<Button>(R.id.btn_purchase_vip)!!
    val blurOverlay: BlurView = itemView.findViewById<BlurView>(R.id.blur_overlay)!!
    val caseContainer: FrameLayout = itemView.findViewById<FrameLayout>(R.id.chat_case_container)!!
    val userCopyText: TextView = itemView.findViewById<TextView>(R.id.vip_text_user_copy)!!

    fun bindMessage(info: SearchResultInfo) {
        // Holders are recycled, so the rows from the previous binding are cleared first. Without
        // this, each rebind would append to the old bubbles.
        messageContainer.removeAllViews()
        var childView: ViewGroup =
            LayoutInflater.from(itemView.context).inflate(R.layout.search_chat_message, messageContainer, false) as ViewGroup
        val messageTextView: TextView = childView.findViewById<TextView>(R.id.message_text)!!
        val copyButton: Button = childView.findViewById<Button>(R.id.btn_copy)!!
        // The first bubble shows info.label, highlighted by setHighlightedText, and has no copy
        // action; only the entry bubbles below it can be copied.
        copyButton.setVisibility(View.GONE)
        val avatarImageView: ImageView = childView.findViewById<ImageView>(R.id.avatar)!!
        setHighlightedText(messageTextView, info.label)
        // A start of 2 puts the label bubble on the end side with the man avatar; any other value
        // puts it on the start side with the woman avatar. The cast assumes the root of the row
        // layout is a LinearLayout.
        if (info.start == 2) {
            avatarImageView.setImageResource(R.drawable.ic_icon_man)
            (childView as LinearLayout).gravity = Gravity.END
        } else {
            avatarImageView.setImageResource(R.drawable.ic_icon_woman)
            (childView as LinearLayout).gravity = Gravity.START
        }
        messageContainer.addView(childView)
        // Each entry gets one bubble, in list order; an empty entries list leaves only the label
        // bubble.
        for (entry in info.entries) {
            childView =
                LayoutInflater.from(itemView.context).inflate(R.layout.search_chat_message, messageContainer, false) as ViewGroup
            val messageTextView: TextView = childView.findViewById<TextView>(R.id.message_text)!!
            val copyButton: Button = childView.findViewById<Button>(R.id.btn_copy)!!
            val avatarImageView: ImageView = childView.findViewById<ImageView>(R.id.avatar)!!
            messageTextView.text = entry.content
            // The listener captures this result and this entry, so the lock check in onCopyClicked
            // reads the same info.count that decides the overlay below.
            copyButton.setOnClickListener {
                onCopyClicked(info, entry, it)
            }
            // Here a gender of 1 selects the end side and the man avatar, whereas the label bubble
            // above tests start == 2.
            if (entry.gender == 1) {
                avatarImageView.setImageResource(R.drawable.ic_icon_man)
                (childView as LinearLayout).gravity = Gravity.END
            } else {
                avatarImageView.setImageResource(R.drawable.ic_icon_woman)
                (childView as LinearLayout).gravity = Gravity.START
            }
            messageContainer.addView(childView)
        }
        // Any count above zero locks the result. Zero or below hides both the overlay and the
        // premium flag.
        if (info.count > 0) {
            vipOverlay.visibility = View.VISIBLE
            userCopyText.text = "\u5df2\u7ecf\u6709 " + info.end + " \u4eba\u4f7f\u7528"
            // For example, end = 1500 shows the premium flag and tints the blur with the warm
            // color, while end = 800 hides the flag and uses grey. Both colors share the 0x99
            // alpha byte, so the bubbles stay partly visible underneath.
            if (info.end > 1000) {
                premiumFlag.visibility = View.VISIBLE
                blurOverlay.setBackgroundColor(Color.parseColor("#99F3B659"))
            } else {
                premiumFlag.visibility = View.GONE
                blurOverlay.setBackgroundColor(Color.parseColor("#99999999"))
            }
            // The blur samples messageContainer, which was just refilled, and keeps updating as it
            // redraws; caseContainer's background serves as the frame clear drawable.
            blurOverlay.setupWith(messageContainer)
                .setFrameClearDrawable(caseContainer.background)
                .setBlurAutoUpdate(true)
                .setBlurRadius(40f)
            // Outline clipping is set in a posted task, so it runs from the view's message queue
            // after this bind returns.
            blurOverlay.post {
                blurOverlay.clipToOutline = true
                blurOverlay.outlineProvider = BlurOutlineProvider()
            }
            // Both the toast and the menu switch act on whichever host SearchResultAdapter holds
            // as activeHost at the moment of the tap.
            purchaseButton.setOnClickListener {
                showCustomToast(activeHost, "\u5f00\u901aVIP\u4f1a\u5458\u4eab\u53d7\u65e0\u9650\u6b21\u641c\u7d22\u8bdd\u672f")
                activeHost.switchSkbMenuMode(MenuMode.Vip, "")
            }
        } else {
            premiumFlag.visibility = View.GONE
            vipOverlay.visibility = View.GONE
        }
    }

    /**
     * Plays key sound and haptic feedback on each tap. It then either sends a locked result to the
     * VIP menu or commits the entry's content as typed text. The lock is read from info.count at
     * tap time; on the unlocked path the feedback calls run again before the text is committed.
     */
    private fun onCopyClicked(info: SearchResultInfo, entry: SearchContent, view: View) {
        KeyFeedback.playSound(FeedbackStyle.Standard)
        KeyFeedback.playHaptic(view)
        if (info.count > 0) {
            showCustomToast(activeHost, "\u8bf7\u5148\u89e3\u9501VIP\u4f1a\u5458\u54e6")
            activeHost.switchSkbMenuMode(MenuMode.Vip, "")
        } else {
            showCustomToast(activeHost, "\u5df2\u590d\u5236")
            KeyFeedback.playSound(FeedbackStyle.Standard)
            KeyFeedback.playHaptic(view)
            activeHost.service.commitText(entry.content)
        }
    }
}
