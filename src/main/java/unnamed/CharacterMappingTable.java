package unnamed;

import java.util.HashMap;

/**
 * 字符映射表
 * 二十八宿 → 对应动物
 */
@SuppressWarnings("all")
public final class CharacterMappingTable extends HashMap {

    /**
     * Holds 28 single-character keys, each mapped to one single-character animal name. No key
     * repeats, so no put overwrites an earlier one. get returns null for any other key, and "牛"
     * maps to itself.
     */
    public CharacterMappingTable() {
        super();
        put("角", "蛟"); // 角宿 → 蛟
        put("斗", "獬"); // 斗宿 → 獬
        put("奎", "狼"); // 奎宿 → 狼
        put("井", "犴"); // 井宿 → 犴
        put("亢", "龙"); // 亢宿 → 龙
        put("牛", "牛"); // 牛宿 → 牛
        put("娄", "狗"); // 娄宿 → 狗
        put("鬼", "羊"); // 鬼宿 → 羊
        put("女", "蝠"); // 女宿 → 蝠
        put("氐", "貉"); // 氐宿 → 貉
        put("胃", "彘"); // 胃宿 → 彘
        put("柳", "獐"); // 柳宿 → 獐
        put("房", "兔"); // 房宿 → 兔
        put("虚", "鼠"); // 虚宿 → 鼠
        put("昴", "鸡"); // 昴宿 → 鸡
        put("星", "马"); // 星宿 → 马
        put("心", "狐"); // 心宿 → 狐
        put("危", "燕"); // 危宿 → 燕
        put("毕", "乌"); // 毕宿 → 乌
        put("张", "鹿"); // 张宿 → 鹿
        put("尾", "虎"); // 尾宿 → 虎
        put("室", "猪"); // 室宿 → 猪
        put("觜", "猴"); // 觜宿 → 猴
        put("翼", "蛇"); // 翼宿 → 蛇
        put("箕", "豹"); // 箕宿 → 豹
        put("壁", "獝"); // 壁宿 → 獝
        put("参", "猿"); // 参宿 → 猿
        put("轸", "蚓"); // 轸宿 → 蚓
    }
}
