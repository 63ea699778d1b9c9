package unnamed

object FunctionNameValidator {
    /** A name starts with a letter or '_' and goes on with letters, digits or '_'. */
    fun isValid(name: String): Boolean {
        if (name.isEmpty() || !(name[0].isLetter() || name[0] == '_')) return false
        return name.all { it.isLetterOrDigit() || it == '_' }
    }
}
