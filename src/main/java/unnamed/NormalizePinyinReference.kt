/*
 * Wraps resolver.normalizePinyin as a one-argument function from String to String.
 */
package unnamed

internal class NormalizePinyinReference(private val resolver: PinyinCandidateResolver) :
    Function1<String, String> {
    override fun invoke(p1: String): String = resolver.normalizePinyin(p1)
}
