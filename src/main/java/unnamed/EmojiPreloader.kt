package unnamed

/**
 * Loads the shared EmojiCompat instance, if one was created.
 */
object EmojiPreloader {

    fun preload() {
        // Does nothing while the holder has no EmojiCompat instance.
        val holder = EmojiHolderStore.instanceNoReplace
        holder.getEmojiCompat()?.load()
    }
}
