/*
 * Decides whether a menu mode may be returned to, based on two flags read from the shortcut
 * settings. canReturn reads a fresh snapshot on every call. canReturnIn lets a caller read one
 * snapshot and reuse it across several checks.
 */
package unnamed

object ReturnModes {

    fun canReturn(mode: MenuMode): Boolean {
        val snapshot = currentSnapshot()
        return canReturnIn(mode, snapshot)
    }

    fun canReturnIn(mode: MenuMode, snapshot: Snapshot): Boolean {
        // Polish and BangRunse share the polish flag, Huashu has its own flag, and every other
        // mode is always allowed.
        return when (mode) {
            MenuMode.Polish, MenuMode.BangRunse -> snapshot.canReturnPolish
            MenuMode.Huashu -> snapshot.canReturnHuashu
            else -> true
        }
    }

    fun currentSnapshot(): Snapshot {
        // Any exception while reading the settings falls back to DEFAULT, which allows returning
        // in both cases.
        return runCatching {
            val shortcuts = SettingsManager.getInstance().shortcutPrefs
            Snapshot(
                shortcuts.legacyPolishEntry.value,
                shortcuts.legacyHuashuEntry.value
            )
        }.getOrDefault(Snapshot.DEFAULT)
    }

    data class Snapshot(
        val canReturnPolish: Boolean,
        val canReturnHuashu: Boolean
    ) {
        companion object {
            val DEFAULT = Snapshot(
                canReturnPolish = true,
                canReturnHuashu = true
            )
        }
    }
}
