package unnamed

/** The listener that CandidatesBar holds; InputView is it, through InputViewCallbacks. */
interface CandidatesBarListener
