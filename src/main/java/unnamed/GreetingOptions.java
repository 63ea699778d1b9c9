/*
 * Holds the fixed choice lists for composing a greeting: occasion, tone, recipient, length, emoji
 * density and regional style. Each list is built once, when the class loads, from OptionItem
 * entries whose constructor arguments are an English key, a Chinese label and an emoji. The
 * accessors hand back the same shared static list instances rather than copies, so every caller
 * sees one set of data.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class GreetingOptions {
    /**
     * Thirty-four occasions, mixing life events such as birthdays, weddings and babies with work,
     * study, health and weather wishes. Every key in the list is distinct, so a key can identify
     * its entry.
     */
    public static final List occasions = CollectionsKt.listOf(new OptionItem("birthday", "生日祝福", "🎂"), new OptionItem("wedding", "结婚祝福", "💒"), new OptionItem("love_anniversary", "恋爱纪念", "💞"), new OptionItem("journey", "旅途顺利", "✈️"), new OptionItem("daily_care", "日常关怀", "☕"), new OptionItem("recovery", "早日康复", "🌿"), new OptionItem("housewarming", "乔迁之喜", "🏠"), new OptionItem("wedding_anniversary", "结婚纪念", "💍"), new OptionItem("keep_warm", "防寒保暖", "🧣"), new OptionItem("surgery", "手术顺利", "🩺"), new OptionItem("rest", "注意休息", "🛌"), new OptionItem("discharge", "出院祝福", "🏥"), new OptionItem("heat_prevention", "防暑降温", "🧊"), new OptionItem("school", "开学祝福", "🎒"), new OptionItem("exam", "考试顺利", "✏️"), new OptionItem("exam_success", "金榜题名", "🏅"), new OptionItem("graduation", "毕业祝福", "🎓"), new OptionItem("new_job", "入职祝福", "💼"), new OptionItem("stock_rise", "股票大涨", "📈"), new OptionItem("opening", "开业大吉", "🏮"), new OptionItem("interview", "面试成功", "🤝"), new OptionItem("store_anniversary", "周年店庆", "🎊"), new OptionItem("resignation", "离职祝福", "🚪"), new OptionItem("promotion", "升职加薪", "🪜"), new OptionItem("divorce", "离婚祝福", "🕊️"), new OptionItem("engagement", "订婚祝福", "💎"), new OptionItem("new_relationship", "脱单祝福", "💘"), new OptionItem("breakup", "分手快乐", "🌈"), new OptionItem("proposal", "求婚祝福", "🌹"), new OptionItem("baby_100_days", "宝宝百天", "🍼"), new OptionItem("baby_first_year", "宝宝周岁", "1️⃣"), new OptionItem("baby_full_month", "宝宝满月", "🌙"), new OptionItem("new_baby", "宝宝诞生", "👶"), new OptionItem("pregnancy", "恭喜怀孕", "🐣"));
    /**
     * Eighteen tones, each with its own key.
     */
    public static final List tones = CollectionsKt.listOf(new OptionItem("daily", "日常口语", "🙂"), new OptionItem("humorous", "幽默俏皮", "😜"), new OptionItem("healing", "温情治愈", "🫶"), new OptionItem("formal", "礼貌正式", "🤵"), new OptionItem("flower", "花墙祝福", "🌸"), new OptionItem("praise", "彩虹屁风", "🤩"), new OptionItem("sharp", "毒舌搞怪", "😈"), new OptionItem("buddhist", "佛系打工人", "🧘"), new OptionItem("couplet", "对联风格", "🧧"), new OptionItem("warm_food", "暖心暖胃", "🍲"), new OptionItem("soft", "花漾软萌", "🧁"), new OptionItem("sweet", "可爱奶甜", "🍬"), new OptionItem("rhyme", "押韵对仗", "🎵"), new OptionItem("rap", "嘻哈Rap", "🎤"), new OptionItem("self_mocking", "幽默自嘲", "🤡"), new OptionItem("flirty", "甜蜜暧昧", "😏"), new OptionItem("literary", "文艺走心", "📖"), new OptionItem("poetic", "诗情画意", "🪶"));
    /**
     * Seventeen recipient kinds, ranging from family and partners to coworkers, customers and
     * celebrities.
     */
    public static final List recipients = CollectionsKt.listOf(new OptionItem("friend", "朋友", "🧑‍🤝‍🧑"), new OptionItem("partner", "伴侣", "💑"), new OptionItem("brother", "兄弟", "👬"), new OptionItem("bestie", "闺蜜", "👭"), new OptionItem("father", "爸爸", "👨"), new OptionItem("mother", "妈妈", "👩"), new OptionItem("crush", "暧昧对象", "🥰"), new OptionItem("elder", "长辈", "👴"), new OptionItem("classmate", "同学", "🏫"), new OptionItem("colleague", "同事", "🧑‍💻"), new OptionItem("teacher", "老师", "🧑‍🏫"), new OptionItem("leader", "领导", "🧑‍💼"), new OptionItem("customer", "客户", "🛍️"), new OptionItem("son", "儿子", "👦"), new OptionItem("daughter", "女儿", "👧"), new OptionItem("relative", "亲戚", "👪"), new OptionItem("idol", "明星爱豆", "⭐"));
    /**
     * Three lengths in the listed order medium, short, long, so position in the list does not
     * follow size.
     */
    public static final List lengths = CollectionsKt.listOf(new OptionItem("medium", "适中", "📏"), new OptionItem("short", "较短", "✂️"), new OptionItem("long", "较长", "📜"));
    /**
     * Three emoji levels in rising order: none, normal, many.
     */
    public static final List emojiDensities = CollectionsKt.listOf(new OptionItem("none", "无表情", "🚫"), new OptionItem("normal", "常规", "👌"), new OptionItem("many", "较多", "🎉"));
    /**
     * Nine regional or stylistic flavours. No accessor is declared for this list, so it is read
     * through the public field.
     */
    public static final List regionalStyles = CollectionsKt.listOf(new OptionItem("beijing", "地道京味儿", "🏯"), new OptionItem("shanghai", "上海腔调", "🌆"), new OptionItem("sichuan", "四川川普", "🌶️"), new OptionItem("northeast", "东北铁子", "🌽"), new OptionItem("cantonese", "广东粤语", "🥢"), new OptionItem("henan", "河南老乡", "🌾"), new OptionItem("taiwan", "台湾软妹", "🧋"), new OptionItem("anime", "日式二次元", "🎌"), new OptionItem("korean", "韩味十足", "🇰🇷"));

    static {
        CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(occasions, tones), recipients), lengths), emojiDensities), regionalStyles);
    }

    /**
     * Each accessor returns the static list itself. Any change a caller makes through it, where
     * the list allows one, is seen by every other caller.
     */
    public static List getEmojiDensities() {
        return emojiDensities;
    }

    public static List getLengths() {
        return lengths;
    }

    public static List getOccasions() {
        return occasions;
    }

    public static List getRecipients() {
        return recipients;
    }

    public static List getTones() {
        return tones;
    }
}
