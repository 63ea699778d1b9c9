package unnamed

internal class NameSequenceBuilder(private val owner: RimeSnapshot) {
    // Yields each candidate's comment, then the preedit text.
    fun build(): Sequence<String> = sequence {
        // Candidate order is kept, and the preedit always comes last.
        owner.candidates.forEach { yield(it.comment) }
        yield(owner.preedit)
    }
}
