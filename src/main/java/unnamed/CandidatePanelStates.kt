package unnamed

// The expanded candidate grid (SymbolsPanel) as CandidatesBar names it: while it is open the arrow collapses it.
// Placeholder: Chinese input through Rime: T9, 26-key pinyin, double pinyin, stroke, 17-key
interface ExpandedCandidateState

// Placeholder: Chinese input through Rime: T9, 26-key pinyin, double pinyin, stroke, 17-key
interface MoreCandidatesState {
    fun refresh()
}
