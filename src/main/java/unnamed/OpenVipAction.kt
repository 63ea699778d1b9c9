package unnamed

/**
 * Wraps openVip as a no-argument function for use as a plain callback.
 */
class OpenVipAction(
    private val navigation: TranslationNavigation,
) : () -> Unit {
    override fun invoke() {
        navigation.openVip()
    }
}
