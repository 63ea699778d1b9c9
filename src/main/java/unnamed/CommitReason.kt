package unnamed

/** Why the composing input was committed or dropped. */
enum class CommitReason {
    CLEAR,
    CANDIDATE_X,
    SCHEMA_CHANGE,
}
