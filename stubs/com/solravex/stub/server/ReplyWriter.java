package com.solravex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the text work of the app's server (its AI model and phrase library), for AppServer:
 * every answer is built from the request's text and the chosen style, tool or category, with the
 * server's own catalogues (styles, phrase topics, opening-line categories, a small glossary).
 */
final class ReplyWriter {

    /** A reply style of the server's catalogue, published in the init data's "styles". */
    static final class Style {
        final int id;
        final String title;
        final String emoji;

        Style(int id, String title, String emoji) {
            this.id = id;
            this.title = title;
            this.emoji = emoji;
        }
    }

    static final List<Style> STYLES = List.of(
            new Style(1, "温柔体贴", "💗"), new Style(2, "幽默风趣", "😄"), new Style(3, "高情商", "🧠"),
            new Style(4, "撒娇卖萌", "🥺"), new Style(5, "霸道总裁", "😎"), new Style(6, "文艺浪漫", "🌙"),
            new Style(7, "真诚道歉", "🙏"), new Style(8, "简洁直接", "✂️"), new Style(9, "暖心关怀", "☕"));

    static Style style(int id, String title) {
        for (Style s : STYLES) {
            if (s.id == id || s.title.equals(title)) return s;
        }
        return null;
    }

    // ---- replies to what Ta said, and rewrites of one's own draft ----

    static boolean isQuestion(String text) {
        return text.matches(".*([？?]|怎么|为什么|为啥|什么|哪|几点|多少|是不是|能不能|要不要|有没有).*")
                || text.matches(".*[吗呢嘛][。！!~～]*$");
    }

    /** Ta's words turned towards the speaker: 我/你 swapped, question words and end marks dropped. */
    static String topic(String prompt) {
        StringBuilder sb = new StringBuilder();
        for (char c : prompt.trim().toCharArray()) {
            sb.append(c == '我' ? '你' : c == '你' || c == '您' ? '我' : c);
        }
        String t = sb.toString().replaceAll("怎么|为什么|为啥|是不是|能不能|要不要", "")
                .replaceAll("[吗呢嘛啊呀吧]?[？?。！!~～…,，\\s]*$", "");
        return t.isEmpty() ? prompt.trim() : t;
    }

    /** A reply to what Ta said (prompt), in the given style; a style not in the catalogue is named. */
    static String reply(String prompt, int styleId, String styleTitle) {
        String t = topic(prompt);
        boolean q = isQuestion(prompt);
        Style s = style(styleId, styleTitle);
        switch (s == null ? 0 : s.id) {
            case 1: return q ? "抱歉呀，" + t + "，是我没照顾好你的感受。以后有什么我都第一时间告诉你，别生气啦～"
                    : "嗯嗯，" + t + "，我都记在心里了。有我在，慢慢来就好～";
            case 2: return q ? t + "？这题我会！其实我在偷偷修炼秒回神功，今天刚出关就来找你了😄"
                    : t + "？这剧情比电视剧还精彩，下一集我要抢先看😄";
            case 3: return q ? "你这么在意" + t + "，说明你很在乎我，我特别开心。是我疏忽了，下次一定提前跟你说。"
                    : "你愿意跟我说" + t + "，我很珍惜。我们一起想想怎么让它变得更好吧。";
            case 4: return q ? "呜呜，" + t + "嘛，人家知道错啦🥺 你最好了，原谅我这一次好不好～"
                    : "哼哼，" + t + "，那你要抱抱我才行🥺";
            case 5: return q ? t + "，是我的问题。从现在开始，你的消息我秒回。" : t + "？交给我，你只管开心就好。";
            case 6: return q ? t + "，像月亮迟到了一会儿，但它一直都在，为你亮着🌙" : t + "，这句话像晚风，轻轻落进了我心里🌙";
            case 7: return q ? "对不起，" + t + "是我做得不好，让你难过了。我会改，也谢谢你愿意告诉我。"
                    : "谢谢你跟我说" + t + "，之前是我不够用心，以后我会做得更好。";
            case 8: return q ? t + "，是我疏忽了，下次注意。" : "收到，" + t + "，明白。";
            case 9: return q ? t + "，让你担心了吧？我一切都好，你也要记得按时吃饭、早点休息哦☕"
                    : t + "，辛苦啦，记得照顾好自己，我一直在☕";
            default: return "【" + (styleTitle == null || styleTitle.isEmpty() ? "回复" : styleTitle) + "】"
                    + (q ? "关于" + t + "，我认真想了想：是我没做好，谢谢你告诉我。" : t + "，我明白你的意思啦。");
        }
    }

    /** The writer's own draft with filler dropped and the style's wording applied (帮润色, 会聊). */
    static String polish(String draft, int styleId, String styleTitle) {
        String t = draft.trim().replaceAll("嗯+|额+|呃+|那个|就是说|然后呢", "").replaceAll("([，,。！!？?])\\1+", "$1")
                .replaceAll("^[，,。\\s]+", "");
        String body = t.replaceAll("[。！!~～.\\s]*$", "");
        String end = t.matches(".*[？?]$") ? "" : "。";
        Style s = style(styleId, styleTitle);
        switch (s == null ? 0 : s.id) {
            case 1: return "亲爱的，" + body + (end.isEmpty() ? "" : "～");
            case 2: return body + end + "（认真脸）😄";
            case 3:
                body = body.replace("但是", "同时").replace("不行", "可能不太方便").replace("不要", "先别");
                return end.isEmpty() ? "想问一下，" + body + "没关系，你有空再回我就好～"
                        : body + "，有什么想法随时跟我说哦。";
            case 4: return body.replace("。", "呀～") + "嘛～🥺";
            case 5: return body.replaceAll("[吧呢呀啊]", "") + "。就这么定了。";
            case 6: return "借一缕晚风告诉你：" + body + "🌙";
            case 7: return "真的很抱歉，" + body + end + "希望你能原谅我。";
            case 8: return body.replaceAll("[吧呢呀啊哦嘛]", "").replace("其实", "").replace("真的", "") + end;
            case 9: return body + end + "记得照顾好自己哦☕";
            default: return (styleTitle == null || styleTitle.isEmpty() ? "" : "【" + styleTitle + "】") + body + end;
        }
    }

    /** 会聊's scene (ChatScene.key): at work and with customers the text is said politely, 您 and a greeting. */
    static String scene(String content, String scene) {
        if (!"work".equals(scene) && !"customer".equals(scene)) return content;
        return "您好，" + content.replace("你", "您");
    }

    // ---- 话术: the phrase catalogue and its generation ----

    static final String[] TOPICS = {"开场破冰", "真诚夸赞", "约会邀约", "安慰鼓励", "晚安问候"};

    /** Items {id, type_id, title, emoji}: five per topic, ids topic*100 + n. */
    static final String[][] TOPIC_ITEMS = {
            {"👋", "第一次打招呼", "🎵", "聊共同爱好", "📷", "看到她的新动态", "☕", "问她在忙什么", "🐱", "聊宠物"},
            {"👗", "穿搭", "😊", "笑容", "🎨", "才华", "💼", "工作能力", "🍳", "厨艺"},
            {"🎬", "看电影", "🍲", "吃火锅", "🌸", "周末散步", "🎡", "去游乐园", "☕", "喝咖啡"},
            {"😔", "工作不顺", "🤒", "生病了", "📚", "考试失利", "💔", "心情低落", "😴", "熬夜加班"},
            {"🌙", "睡前问候", "⭐", "分享今天", "🛌", "催她早睡", "🌃", "想她了", "🌅", "约定明早"}};

    static JSONObject huashuConfig() {
        JSONArray types = new JSONArray();
        types.add(obj("id", 0, "title", "全部"));
        JSONArray items = new JSONArray();
        for (int t = 0; t < TOPICS.length; t++) {
            types.add(obj("id", t + 1, "title", TOPICS[t]));
            for (int n = 0; n < TOPIC_ITEMS[t].length / 2; n++) {
                items.add(obj("id", (t + 1) * 100 + n + 1, "type_id", t + 1, "title", TOPIC_ITEMS[t][2 * n + 1],
                        "emoji", TOPIC_ITEMS[t][2 * n]));
            }
        }
        return obj("type_list", types, "item", items);
    }

    /** One phrase for catalogue item styleId (or, unknown, for the prompt's own words); round picks the variant. */
    static String huashu(String prompt, int styleId, int round) {
        int topic = styleId / 100;
        String subject = prompt;
        if (topic >= 1 && topic <= TOPICS.length && styleId % 100 >= 1 && styleId % 100 <= 5) {
            subject = TOPIC_ITEMS[topic - 1][2 * (styleId % 100 - 1) + 1];
        } else {
            topic = 0;
        }
        String[][] frames = {
                {"说到" + subject + "，我有好多话想和你聊，你先说说你的看法？", "关于" + subject + "，你一定有自己的故事吧，讲给我听听～"},
                {"嗨，冒昧打扰～我想和你聊聊" + subject + "，你今天心情怎么样？", "偷偷观察你很久啦，关于" + subject + "，我们好像很聊得来～",
                        "你好呀，" + subject + "这个话题我想了一整天，终于鼓起勇气来找你了"},
                {"你的" + subject + "真的让我眼前一亮，是偷偷练过吧？", "说真的，你的" + subject + "我能夸一整天✨",
                        "见过很多人，但" + subject + "这么出众的只有你一个"},
                {"这周末一起去" + subject + "吧，我已经想好路线了～", "听说最近很适合" + subject + "，要不要赏个脸？",
                        "我缺一个一起" + subject + "的人，你愿意来吗？"},
                {"听说你" + subject + "，别太难过，有我陪着你呢", subject + "只是暂时的，你已经很棒了，抱抱你",
                        "累了就歇一歇，" + subject + "的时候也要记得好好照顾自己"},
                {"今天的" + subject + "时间到啦，晚安，愿你好梦🌙", "和你聊天是今天最开心的事，" + subject + "，晚安～",
                        subject + "：把今天的烦恼都放下，明天又是元气满满的一天"}};
        String[] f = frames[topic];
        return f[Math.floorMod(round, f.length)];
    }

    // ---- 妙语: opening-line categories and their pages ----

    static final String[][] PROLOGUE = {
            {"打招呼", "嗨，", "你好呀，", "在吗？", "冒昧打扰一下，", "终于找到机会和你说话了，"},
            {"幽默开场", "我掐指一算，", "报告！", "友情提示：", "据可靠消息，", "经过科学研究，"},
            {"兴趣爱好", "看你也喜欢音乐，", "听说你爱旅行，", "你的照片拍得真好，", "最近在追什么剧？", "周末一般怎么过呀，"},
            {"深夜聊天", "还没睡呀，", "夜深了，", "今晚的月亮很好看，", "睡不着的时候，", "这个点还在线，"}};
    static final String[] PROLOGUE_TAILS = {"想认识一下你～", "今天的你一定很开心吧", "我们好像很聊得来",
            "可以和你交个朋友吗？", "分享一件今天遇到的趣事给你"};

    static JSONArray prologueCategories() {
        JSONArray a = new JSONArray();
        for (int i = 0; i < PROLOGUE.length; i++) a.add(obj("type_id", i + 1, "title", PROLOGUE[i][0]));
        return a;
    }

    /** Page (10 lines) of category typeId: each opener with each tail, 25 lines in all. */
    static JSONArray prologuePage(int typeId, int page) {
        JSONArray a = new JSONArray();
        if (typeId < 1 || typeId > PROLOGUE.length) return a;
        String[] cat = PROLOGUE[typeId - 1];
        int total = (cat.length - 1) * PROLOGUE_TAILS.length;
        for (int n = Math.max(0, (page - 1) * 10); n < Math.min(total, page * 10); n++) {
            a.add(obj("id", typeId * 1000 + n + 1, "content",
                    cat[1 + n % (cat.length - 1)] + PROLOGUE_TAILS[n / (cat.length - 1)]));
        }
        return a;
    }

    // ---- AI tools ----

    static final Map<String, String[]> TOOL_FRAMES = new HashMap<>();

    static {
        String[] t = {
                "eq_communication", "高情商表达：", "这样说既表明了态度，又照顾了对方的感受。",
                "moments_copy", "📷 ", " | 今天也是闪闪发光的一天✨",
                "smart_comment", "前排！", "，这波我必须顶上去👍",
                "rainbow_praise", "天呐，", "，这也太厉害了吧，简直是天花板级别🌸",
                "short_video_caption", "🎵 ", "｜记录生活里的小美好",
                "review_copy", "好评！", "，体验超出预期，下次还会再来🛒",
                "viral_title", "🔥", "｜看完这篇就够了！",
                "inspiration_note", "💡灵感笔记：", "。收藏起来慢慢看～",
                "creative_weibo", "📣 ", " #今日份快乐#",
                "writing_assistant", "初稿：", "。如需调整语气或篇幅，告诉我就好。",
                "article_writer", "《", "》\n开头点题，中间分三段展开，结尾升华主题。",
                "outline_writer", "大纲：一、背景与目标——", "\n二、主要内容\n三、实施步骤\n四、总结",
                "script_writer", "【镜头一】", "\n【镜头二】人物反应特写\n【镜头三】点题收尾",
                "sales_copy", "💰 ", "，品质看得见，手慢无！",
                "idol_call", "🎀 ", "，我们永远支持你！",
                "job_strategy", "您好，", "，期待有机会进一步沟通，谢谢！",
                "universal_ai", "关于「", "」，我的建议是先明确目标，再分步骤落实。"};
        for (int i = 0; i < t.length; i += 3) TOOL_FRAMES.put(t[i], new String[]{t[i + 1], t[i + 2]});
    }

    static final Map<String, String> OCCASIONS = words("birthday", "生日快乐", "wedding", "新婚快乐", "graduation",
            "毕业快乐", "new_job", "入职顺利", "exam", "考试顺利", "recovery", "早日康复", "promotion", "升职加薪",
            "opening", "开业大吉", "journey", "一路平安", "housewarming", "乔迁之喜");
    static final Map<String, String> RECIPIENTS = words("friend", "朋友", "partner", "亲爱的", "mother", "妈妈",
            "father", "爸爸", "bestie", "闺蜜", "brother", "兄弟", "teacher", "老师", "leader", "领导",
            "colleague", "同事", "elder", "长辈", "customer", "客户", "classmate", "同学");

    /** Content of an AI tool's answer to text; for blessing_master three blessings, one a paragraph. */
    static String expert(String toolCode, String text, JSONObject options, JSONArray conversation) {
        String t = text == null ? "" : text.trim();
        if ("love_master".equals(toolCode)) {
            return reply(t, 3, "高情商") + "\n\n" + reply(t, 1, "温柔体贴");
        }
        if ("blessing_master".equals(toolCode)) {
            String occasion = "", to = "", extra = t;
            if (options != null) {
                for (Object v : options.values()) {
                    String s = String.valueOf(v);
                    if (OCCASIONS.containsKey(s)) occasion = OCCASIONS.get(s);
                    if (RECIPIENTS.containsKey(s)) to = RECIPIENTS.get(s);
                }
            }
            if (occasion.isEmpty()) occasion = t.isEmpty() ? "万事如意" : t;
            if (occasion.equals(t)) extra = "";
            String call = to.isEmpty() ? "" : to + "，";
            return call + "祝你" + occasion + "！" + extra + "愿你被这个世界温柔以待。\n\n"
                    + call + occasion + "！" + "把最好的祝福送给最好的你，每天都有好心情。\n\n"
                    + "亲爱的" + (to.isEmpty() ? "你" : to) + "，" + occasion + "，愿所有的美好都如约而至🎁";
        }
        if (toolCode != null && toolCode.contains("clean")) {
            return polish(t, 0, "");
        }
        if ("text_polish".equals(toolCode) || "continue_writing".equals(toolCode)) {
            String p = polish(t, 3, "高情商");
            return "continue_writing".equals(toolCode) ? t + "\n" + "接着，" + topic(t) + "，故事也由此有了新的转折。" : p;
        }
        String[] frame = TOOL_FRAMES.get(toolCode);
        if (frame == null) {
            // Any other tool (for example a rewrite of selected text) rewrites the text.
            return polish(t, 3, "高情商");
        }
        String history = "";
        if (conversation != null && !conversation.isEmpty()) {
            history = "\n（接着前面" + conversation.size() / 2 + "轮对话）";
        }
        return frame[0] + t + frame[1] + history;
    }

    // ---- translation ----

    static final String[] GLOSSARY = {
            "生日快乐", "happy birthday", "新年快乐", "happy new year", "辛苦了", "thanks for your hard work",
            "明天见", "see you tomorrow", "我爱你", "I love you", "对不起", "sorry", "没关系", "it's okay",
            "早上好", "good morning", "晚上好", "good evening", "晚安", "good night", "你好", "hello", "您好", "hello",
            "谢谢", "thank you", "再见", "goodbye", "我们", "we", "你们", "you", "他们", "they", "今天", "today",
            "明天", "tomorrow", "昨天", "yesterday", "天气", "weather", "吃饭", "eat", "喜欢", "like", "朋友", "friend",
            "工作", "work", "学习", "study", "回家", "go home", "时间", "time", "消息", "message", "关心", "care", "没有", "no",
            "怎么", "how", "为什么", "why", "什么", "what", "哪里", "where", "开心", "happy", "快乐", "happy",
            "一起", "together", "现在", "now", "电影", "movie", "漂亮", "beautiful", "加油", "keep going",
            "大家", "everyone", "世界", "world", "可以", "can", "我", "I", "你", "you", "他", "he", "她", "she",
            "是", "is", "不", "not", "很", "very", "好", "good", "爱", "love", "想", "want", "家", "home",
            "回", "reply", "没", "didn't", "谁", "who", "看", "watch", "去", "go", "来", "come", "在", "at",
            "和", "and", "有", "have", "累", "tired", "忙", "busy", "等", "wait", "人", "person"};
    static final String PARTICLES = "的了吗呢吧啊呀哦嘛";
    static final String SIMPLIFIED = "们个这说见爱时间气开乐谢对关系没么为会来过还后里发电话请问学习欢应该让给长东车门国书买卖饭吗实现样头动钱觉点难语认识边岁亲梦妈风云节";
    static final String TRADITIONAL = "們個這說見愛時間氣開樂謝對關係沒麼為會來過還後裡發電話請問學習歡應該讓給長東車門國書買賣飯嗎實現樣頭動錢覺點難語認識邊歲親夢媽風雲節";

    static String language(String text) {
        if (text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN)) return "zh";
        if (text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.LATIN)) return "en";
        return "und";
    }

    /** The text in target ("en", "zh", "zh-TW"); null when the server has no data for that pair. */
    static String translate(String text, String source, String target) {
        if (target.equals(source)) return text;
        if (source.equals("zh") && target.equals("en")) return zhToEn(text);
        if (source.equals("en") && target.equals("zh")) return enToZh(text);
        if (source.equals("zh") && target.equals("zh-TW")) {
            StringBuilder sb = new StringBuilder();
            for (char c : text.toCharArray()) {
                int i = SIMPLIFIED.indexOf(c);
                sb.append(i < 0 ? c : TRADITIONAL.charAt(i));
            }
            return sb.toString();
        }
        return null;
    }

    static String zhToEn(String text) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        StringBuilder out = new StringBuilder();
        int i = 0;
        outer:
        while (i < text.length()) {
            char c = text.charAt(i);
            for (int g = 0; g < GLOSSARY.length; g += 2) {
                if (text.startsWith(GLOSSARY[g], i)) {
                    word(out, GLOSSARY[g + 1]);
                    i += GLOSSARY[g].length();
                    continue outer;
                }
            }
            int p = "，。？！：；、".indexOf(c);
            if (p >= 0) {
                out.append(",.?!:;,".charAt(p));
            } else if (PARTICLES.indexOf(c) < 0) {
                String[] py = null;
                try {
                    py = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (Exception ignored) {
                }
                if (py != null && py.length > 0) word(out, py[0]);
                else if (Character.isWhitespace(c)) out.append(' ');
                else word(out, String.valueOf(c));
            }
            i++;
        }
        String s = out.toString().trim().replaceAll(" +", " ");
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    static String enToZh(String text) {
        Map<String, String> reverse = new LinkedHashMap<>();
        for (int g = 0; g < GLOSSARY.length; g += 2) reverse.putIfAbsent(GLOSSARY[g + 1].toLowerCase(Locale.ROOT), GLOSSARY[g]);
        String[] words = text.trim().split("\\s+");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < words.length; ) {
            int n = Math.min(4, words.length - i);
            for (; n > 0; n--) {
                StringBuilder key = new StringBuilder();
                for (int k = 0; k < n; k++) key.append(k > 0 ? " " : "").append(words[i + k]);
                String bare = key.toString().toLowerCase(Locale.ROOT).replaceAll("[,.?!]+$", "");
                String zh = reverse.get(bare);
                if (zh != null) {
                    out.append(zh);
                    String mark = key.substring(bare.length());
                    out.append(mark.replace(",", "，").replace(".", "。").replace("?", "？").replace("!", "！"));
                    break;
                }
            }
            if (n == 0) {
                out.append(out.length() > 0 && !out.toString().matches(".*[\\p{IsHan}，。？！]$") ? " " : "").append(words[i]);
                n = 1;
            }
            i += n;
        }
        return out.toString();
    }

    private static void word(StringBuilder out, String w) {
        if (out.length() > 0 && out.charAt(out.length() - 1) != ' ') out.append(' ');
        out.append(w);
    }

    // ---- small helpers ----

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static Map<String, String> words(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Splits text into pieces of one to three code points, as a model's tokens arrive. */
    static List<String> pieces(String text) {
        List<String> out = new ArrayList<>();
        int i = 0, n = 0;
        while (i < text.length()) {
            int len = 1 + (n++ % 3);
            int end = i;
            for (int k = 0; k < len && end < text.length(); k++) end = text.offsetByCodePoints(end, 1);
            out.add(text.substring(i, end));
            i = end;
        }
        return out;
    }

    private ReplyWriter() {
    }
}
