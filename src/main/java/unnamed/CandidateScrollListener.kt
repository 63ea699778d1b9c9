/*
 * Tracks the candidate list's first visible item and asks the kernel for more candidates as the
 * user nears the end. Scrolls with positive dx outside the symbols panel record the first visible
 * position. They request more when six or fewer items remain past the last visible one, unless a
 * load is already running, pending or finished. When scrolling settles to idle, the first visible
 * position is recorded again, whatever the direction.
 */
package unnamed

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.luck.inputcore.core.Kernel

class CandidateScrollListener : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dx <= 0 || KeyboardManager.getInstance().currentKeyboard is SymbolsPanel) return
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
        // Without a last visible item the distance to the end can't be computed, so this scroll
        // records nothing.
        if (lastVisiblePosition == RecyclerView.NO_POSITION) return
        if (firstVisiblePosition != RecyclerView.NO_POSITION) {
            CandidateManager.firstVisiblePosition = firstVisiblePosition
        }
        val itemCount = recyclerView.adapter?.itemCount ?: return
        // For example, 20 items with the last visible at index 13 leave 6 remaining and trigger a
        // request; index 12 leaves 7 and does not.
        val distanceToEnd = itemCount - lastVisiblePosition - 1
        if (distanceToEnd <= 6 && !CandidateManager.isLoading && !CandidateManager.isReachedEnd && !CandidateManager.isMorePending()) {
            Kernel.requestMoreCandidates()
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        if (firstVisiblePosition != RecyclerView.NO_POSITION) {
            CandidateManager.firstVisiblePosition = firstVisiblePosition
        }
    }
}
