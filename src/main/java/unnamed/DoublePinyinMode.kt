package unnamed

/**
 * The double pinyin layouts. A value's name is its Rime schema suffix: the schema is
 * "double_pinyin_" + mode.
 */
enum class DoublePinyinMode {
    natural,
    flypy,
    abc,
    mspy,
    sogou,
    ziguang,
}
