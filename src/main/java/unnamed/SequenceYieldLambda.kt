/*
 * Yields the prefixes, then each candidate's comment, then the preedit text.
 */
package unnamed

import kotlin.sequences.SequenceScope

suspend fun SequenceScope<String>.yieldCandidates(source: RimeSnapshot) {
    yieldAll(source.prefixes)
    for (c in source.candidates) {
        yield(c.comment)
    }
    yield(source.preedit)
}
