/*
 * Always throws, rejecting java.lang.Float as an unsupported settings value type.
 */
package unnamed

object SettingsTypes {
    fun rejectFloatSetting(): Nothing {
        throw IllegalArgumentException("Invalid settings type ${Float::class.javaObjectType.name}")
    }
}
