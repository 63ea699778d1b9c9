package unnamed

/** What a clipboard text is (ContentUtils.classify); the clipboard panel filters by its name. */
enum class ContentType { TEXT, LINK, NUMBER, MIXED }
