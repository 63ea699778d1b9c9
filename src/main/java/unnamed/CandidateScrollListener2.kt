/*
 * On each downward scroll, this listener records the first visible candidate position in
 * CandidateManager. It asks Kernel for more candidates once 20 or fewer remain past the last
 * visible item, unless a load is running, the end was reached or more are pending.
 */
package unnamed

import androidx.recyclerview.widget.RecyclerView
import com.luck.inputcore.core.Kernel
import com.solravex.imemodule.manager.layout.CustomFlexboxLayoutManager

class CandidateScrollListener2 : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Upward scrolls and purely horizontal ones (dy <= 0) return before any loading check.
        if (dy <= 0) return

        // Any other layout manager gives -1 and returns here, so the cast on the next lookup only
        // runs after this one passed.
        val lastVisiblePos = (recyclerView.layoutManager as? CustomFlexboxLayoutManager)?.findLastVisibleItemPosition() ?: -1
        if (lastVisiblePos == -1) return

        val firstVisiblePos = (recyclerView.layoutManager as CustomFlexboxLayoutManager).findFirstVisibleItemPosition()
        if (firstVisiblePos != -1) {
            CandidateManager.firstVisiblePosition = firstVisiblePos
        }

        val currentFirst = CandidateManager.firstVisiblePosition
        val totalItems = CandidateManager.candidateCount()
        // Example: 100 candidates with last visible position 79 leave 100 - 79 - 1 = 20, which is
        // enough to prefetch.
        val remainingItems = totalItems - lastVisiblePos - 1

        // Prefetch more candidates when close to the end of the list.
        if (remainingItems <= 20 && !CandidateManager.isLoading && !CandidateManager.isReachedEnd && !CandidateManager.isMorePending()) {
            Kernel.requestMoreCandidates()
        }
    }
}
