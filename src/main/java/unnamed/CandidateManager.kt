package unnamed

import com.luck.inputcore.core.CandidateListItem
import com.luck.inputcore.core.Kernel

/**
 * The candidate page that the bar and the keyboards show: the engine's current snapshot, read
 * through Kernel and RimeQueue.
 */
object CandidateManager {
    /** The first candidate the bar's list shows; the scroll listener keeps it. */
    @JvmStatic
    var firstVisiblePosition: Int = 0

    /** The candidate the bar highlights. */
    @JvmStatic
    var selectedIndex: Int = 0

    /** The input view last built; it shows what the engine publishes. */
    @JvmStatic
    var inputView: InputView? = null

    /** RimeQueue's listener, on the main thread: the input view commits and shows the snapshot. */
    @JvmStatic
    fun applySnapshot(snapshot: RimeSnapshot) {
        inputView?.applySnapshot(snapshot)
    }

    /** The handwriting keyboard's candidates (HandWritingView); while there are any, the bar shows them. */
    @JvmStatic
    var handwritingCandidates: List<CandidateListItem> = emptyList()

    @JvmStatic
    fun getCandidates(): List<CandidateListItem> = handwritingCandidates.ifEmpty { Kernel.candidates }

    @JvmStatic
    fun candidateCount(): Int = handwritingCandidates.size.takeIf { it > 0 } ?: RimeQueue.snapshot.candidates.size

    @JvmStatic
    fun getCandidateCount(): Int = candidateCount()

    @JvmStatic
    fun isEmpty(): Boolean = candidateCount() == 0

    @JvmStatic
    fun activePosition(): Int = selectedIndex

    /** Candidates offered after a commit, with nothing being composed. */
    @JvmStatic
    fun isAssociate(): Boolean = RimeQueue.snapshot.isPrediction

    /** The engine still has key events to apply, or the user is composing. */
    @JvmStatic
    fun isBusy(): Boolean = RimeQueue.hasPendingWork() || Kernel.hasComposingInput

    /** No candidate is shown whose commit could end the composition (the 会聊 box then submits without one). */
    @JvmStatic
    fun isCommitSuppressed(): Boolean = isEmpty()

    @JvmStatic
    fun getPrefixes(): Array<String> = Kernel.prefixs

    /** Caps lock in the English keyboard (shift state 2). */
    @JvmStatic
    fun isCapsOn(): Boolean = ImeModes.enterKeyState.shiftState == 2

    /** A further page has been asked for and not yet published. */
    @JvmStatic
    val isLoading: Boolean
        get() = RimeQueue.hasPendingWork()

    @JvmStatic
    val isReachedEnd: Boolean
        get() = RimeQueue.snapshot.isLastPage

    /** A further page is already asked for; the scroll listener then asks for no other. */
    @JvmStatic
    fun isMorePending(): Boolean = RimeQueue.morePending
}
