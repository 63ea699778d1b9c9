/*
 * Value key for one editor field: two instances are equal only when session generation, package
 * name and field id all match, and hashCode mixes those same three fields with multiplier 31, so
 * equal keys hash alike.
 */
package unnamed

class EditorIdentity(
    val sessionGeneration: Long,
    val fieldId: Int,
    val packageName: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EditorIdentity) return false
        if (sessionGeneration != other.sessionGeneration) return false
        if (packageName != other.packageName) return false
        return fieldId == other.fieldId
    }

    override fun hashCode(): Int {
        var result = sessionGeneration.hashCode()
        result = result * 31 + packageName.hashCode()
        return result * 31 + fieldId
    }

    override fun toString(): String =
        "EditorIdentity(sessionGeneration=$sessionGeneration, packageName=$packageName, fieldId=$fieldId)"
}
