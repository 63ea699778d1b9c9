/*
 * Holds a fixed, ordered catalogue of AI writing tools and resolves a tool code to its definition.
 * Each entry passes a code, title, emoji, input hint and suggestion list by position, and sets
 * only the named options it needs. Lookup is a linear scan over the list. Entry order therefore
 * decides which entry a repeated code resolves to, and which entry is the fallback for unknown
 * codes.
 */
package unnamed

/**
 * A singleton, so the list and default below are built once, on first access to the object, and
 * shared by every caller.
 */
object AiPresetRegistry {
    /**
     * Twenty-one entries with distinct codes, and every non-empty suggestion list has exactly four
     * items. Only the first entry sets useT1Text and useT2Image to true. The two entries with an
     * empty suggestion list and no description are the only ones that set kind, to LOVE and
     * BLESSING; all others leave kind at its default. Keep codes unique: findPreset returns the
     * first match, so a repeated code would hide the later entry.
     */
    val presets = listOf(
        AiToolDefinition(
            "universal_ai",
            "万能AI",
            "🤖",
            "告诉我你的创作需求",
            listOf("帮我总结这段内容", "根据图片提取重点", "帮我写一份工作计划", "帮我把这段话改得更专业"),
            useT1Text = true,
            useT2Image = true,
            description = "欢迎向我提问，我来为你答疑解惑，提供灵感～"
        ),
        AiToolDefinition(
            "love_master",
            "恋爱大师",
            "💗",
            "告诉我你想和TA说的话",
            emptyList(),
            kind = AiToolKind.LOVE
        ),
        AiToolDefinition(
            "blessing_master",
            "祝福大师",
            "🎁",
            "选择场景，生成专属祝福",
            emptyList(),
            kind = AiToolKind.BLESSING
        ),
        AiToolDefinition(
            "eq_communication",
            "高情商沟通",
            "🗣️",
            "输入内容，我来帮你高情商表达",
            listOf("周五下班领导说聚餐，该如何应对", "如何安慰失恋的朋友", "同事找我借钱，怎么委婉拒绝", "i人的破冰话术"),
            description = "不知道如何开口？你的高情商表达助手已上线，说说你的沟通困扰"
        ),
        AiToolDefinition(
            "moments_copy",
            "高赞朋友圈",
            "🌈",
            "帮我写朋友圈",
            listOf("今日ootd👗", "分享今日份自拍🤳", "拍到了好看的落日🌞", "旅行出游⛰️"),
            description = "暗中观察，你是今天朋友圈里最靓的仔✨"
        ),
        AiToolDefinition(
            "smart_comment",
            "神评论",
            "💬",
            "告诉我你想评论什么",
            listOf("催博主更新", "表白喜欢的明星", "表达赞同", "表达对博主的喜欢"),
            description = "前排坐稳，你的评论即将获得99+回复！"
        ),
        AiToolDefinition(
            "rainbow_praise",
            "彩虹屁大师",
            "🌸",
            "说说你想夸什么？",
            listOf("客户说你耐心又可靠", "这把游戏操作神了", "这幅画水平真好啊", "新发型很帅"),
            description = "花式夸人，狠狠夸到你心里"
        ),
        AiToolDefinition(
            "short_video_caption",
            "短视频配文",
            "🎵",
            "帮我写简介",
            listOf("露营视频配文", "带娃vlog文案", "运动打卡文案", "自拍短视频文案"),
            description = "配一句高级文案，让你的视频点赞破万❤️"
        ),
        AiToolDefinition(
            "review_copy",
            "评价文案",
            "🛒",
            "帮我写评价",
            listOf("奶茶好喝", "外卖很好吃", "鞋子好评", "衣服好评"),
            description = "写评价，超方便der！"
        ),
        AiToolDefinition(
            "viral_title",
            "爆款标题",
            "📕",
            "告诉我你的笔记主题",
            listOf("分享迪士尼攻略", "旅游拍照姿势", "夏季耳饰推荐", "西安美食推荐"),
            description = "爆款标题，轻松get✅"
        ),
        AiToolDefinition(
            "inspiration_note",
            "灵感笔记",
            "💡",
            "帮我写正文",
            listOf("居家生活好物推荐", "显白发色推荐", "hiit燃脂", "衬衫一衣多穿"),
            description = "快速获取爆文笔记灵感🔥"
        ),
        AiToolDefinition(
            "creative_weibo",
            "创意微博",
            "📣",
            "帮我写微博",
            listOf("收到花很开心", "分享我的可爱猫猫", "减肥成功", "分享听音乐节的快乐"),
            description = "你离上热搜只差这一步👇"
        ),
        AiToolDefinition(
            "writing_assistant",
            "写作助手",
            "✍️",
            "说说你要写什么",
            listOf("写一封邮件", "整理活动文案", "优化工作总结", "拟一份通知"),
            description = "懂你所需，陪你妙笔生花"
        ),
        AiToolDefinition(
            "article_writer",
            "写文章",
            "📝",
            "帮我写全文",
            listOf("运动会加油稿", "鹊越主题作文", "珍惜青春", "关于成长的文章"),
            description = "提供思路和大纲，事半功倍"
        ),
        AiToolDefinition(
            "outline_writer",
            "写大纲",
            "🗂️",
            "帮我写大纲",
            listOf("营销计划", "行业调研报告", "小学语文课程设计", "趣味运动会"),
            description = "提供思路和大纲，事半功倍"
        ),
        AiToolDefinition(
            "continue_writing",
            "智能续写",
            "⏩",
            "粘贴原文，继续写下去",
            listOf("续写故事", "补全文章结尾", "延续原文语气", "拓展下一段"),
            description = "承接你的思路，自然续写下去"
        ),
        AiToolDefinition(
            "text_polish",
            "文本润色",
            "✨",
            "粘贴需要润色的文字",
            listOf("表达更专业", "语气更自然", "文字更精炼", "调整沟通分寸"),
            description = "修饰美化，让文字流畅易读"
        ),
        AiToolDefinition(
            "script_writer",
            "写脚本",
            "🎬",
            "帮我创作脚本",
            listOf("短视频脚本", "剧情对话", "口播脚本", "产品介绍脚本"),
            description = "视频创作不再是难题"
        ),
        AiToolDefinition(
            "sales_copy",
            "带货能手",
            "💰",
            "说说你想介绍什么",
            listOf("内购限时特卖", "超甜媛媛果冻橙", "必囤面膜", "亲测好吃绿豆饼"),
            description = "营销必备文案来啦！AI帮你快速成单"
        ),
        AiToolDefinition(
            "idol_call",
            "爱豆打Call",
            "🎀",
            "神级应援金句",
            listOf("新时代宣言", "这个视频我可以看一万遍", "请爱豆多多营业", "舞台应援"),
            description = "向全世界安利爱豆！快喊出爱豆名字，打造百万应援排面"
        ),
        AiToolDefinition(
            "job_strategy",
            "求职心法",
            "💼",
            "帮你聊offer",
            listOf("咨询面试流程", "主动积极争取面试机会", "咨询公司福利和制度", "礼貌拒绝面试邀请"),
            description = "不知道如何开口？AI帮你成为offer收割机，说说你想聊点什么吧"
        ),
    )

    /**
     * Taken from the head of the list, so moving another entry to the front changes what
     * findPreset returns for unknown codes; with the current order a misspelt code resolves to
     * universal_ai. first() throws NoSuchElementException on an empty list, which would make the
     * object's initialization fail.
     */
    val defaultPreset: AiToolDefinition = presets.first()

    // Unknown codes fall back to the default preset
    fun findPreset(code: String): AiToolDefinition =
        presets.firstOrNull { it.code == code } ?: defaultPreset
}
