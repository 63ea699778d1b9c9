package unnamed

/** InputBox's callbacks are the input view's (InputView), held as CandidatesBar holds its listener. */
typealias InputBoxCallbacks = InputViewCallbacks

typealias InputBoxListener = CandidatesBarListener
