/*
 * Wraps PinyinCandidateResolver.normalizePinyin as a plain String-to-String function.
 */
package unnamed

class PinyinNormalizeFunction(private val receiver: PinyinCandidateResolver) : (String) -> String {
    override fun invoke(input: String): String {
        return receiver.normalizePinyin(input)
    }
}
