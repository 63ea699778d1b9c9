/*
 * Defines a fixed list of icebreaker topic categories, each with an offline flag, icon and group
 * name, and two helpers. groupByCategory builds sections in the catalog's category order, pairing
 * each category with the items that share its typeId. findTopic searches the fixed list by title.
 */
package unnamed

/**
 * 破冰话题配置
 */
object IcebreakerTopics {

    // 预定义的破冰话题（加上 emoji 图标）
    val topics = listOf(
        // ===== 开场白 =====
        LoveQuoteCategory(isOffline = false, title = "自我介绍", icon = "🌟", groupName = "开场白"),
        LoveQuoteCategory(isOffline = false, title = "万能开场", icon = "🎉", groupName = "开场白"),
        LoveQuoteCategory(isOffline = true, title = "晚安", icon = "😴", groupName = "开场白"),
        LoveQuoteCategory(isOffline = false, title = "搞笑早安", icon = "😎", groupName = "开场白"),
        LoveQuoteCategory(isOffline = false, title = "撩一撩", icon = "💋", groupName = "开场白"),
        LoveQuoteCategory(isOffline = true, title = "每日碎碎念", icon = "🙈", groupName = "开场白"),

        // ===== 开启话题 =====
        LoveQuoteCategory(isOffline = false, title = "破冰话题", icon = "🤪", groupName = "开启话题"),
        LoveQuoteCategory(isOffline = false, title = "愉快相亲", icon = "🤗", groupName = "开启话题"),
        LoveQuoteCategory(isOffline = true, title = "兴趣挖掘", icon = "🎯", groupName = "开启话题"),
        LoveQuoteCategory(isOffline = false, title = "生活日常", icon = "💫", groupName = "开启话题"),
        LoveQuoteCategory(isOffline = false, title = "关于爱情", icon = "💕", groupName = "开启话题")
    )

    /**
     * 按分组整理话题
     */
    fun groupByCategory(catalog: LoveQuoteBook): ArrayList<LoveQuoteSection> {
        val result = ArrayList<LoveQuoteSection>()

        catalog.categories.forEach { category ->
            val items = catalog.items.filter { it.typeId == category.typeId }
            // Categories with no items are dropped, and items whose typeId matches no category
            // appear nowhere, so the result can be shorter than the category list or empty.
            if (items.isNotEmpty()) {
                result.add(LoveQuoteSection(category, items))
            }
        }

        return result
    }

    /**
     * 根据标题查找话题
     */
    fun findTopic(title: String): LoveQuoteCategory? {
        // Exact, case-sensitive match returning the first hit or null; every title in the list
        // above is distinct.
        return topics.find { it.title == title }
    }

}
