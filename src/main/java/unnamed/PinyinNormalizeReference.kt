/*
 * Exposes the resolver's normalizePinyin as a plain String-to-String function.
 */
package unnamed

class PinyinNormalizeReference(
    private val receiver: PinyinCandidateResolver
) : (String) -> String {
    override fun invoke(it: String): String {
        return receiver.normalizePinyin(it)
    }
}
