package unnamed

/**
 * Told of a preference key that another process changed, after its value was written here.
 */
fun interface PreferenceSyncListener {
    fun onPreferenceChanged(key: String)
}
