/*
 * Wraps a bound CandidateManager as a one-argument callback that hands each RimeSnapshot to its
 * applySnapshot method.
 */
package unnamed

import kotlin.jvm.internal.FunctionReferenceImpl

class ApplySnapshotReference(candidateManager: CandidateManager) :
    FunctionReferenceImpl(
        1,
        candidateManager,
        CandidateManager::class.java,
        "applySnapshot",
        "applySnapshot(Lcom/luck/inputcore/RimeSnapshot;)V",
        0
    ),
    (RimeSnapshot) -> Unit {
    /**
     * The receiver is the CandidateManager given to the constructor.
     */
    override fun invoke(snapshot: RimeSnapshot) {
        (this.receiver as CandidateManager).applySnapshot(snapshot)
    }
}
