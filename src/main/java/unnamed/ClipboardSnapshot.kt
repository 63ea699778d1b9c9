/*
 * Holds one clipboard capture: its time, text and fingerprint.
 */
package unnamed

data class ClipboardSnapshot(
    val capturedAt: Long,
    val content: String,
    val fingerprint: String
) {
    /**
     * Combines the same three fields that equals compares, so equal snapshots hash alike.
     */
    override fun hashCode(): Int {
        var result = content.hashCode()
        result = result * 31 + fingerprint.hashCode()
        return result * 31 + capturedAt.hashCode()
    }

    override fun toString(): String =
        "ClipboardSnapshot(content=$content, fingerprint=$fingerprint, capturedAt=$capturedAt)"
}
