package unnamed

/** The AI tab that the toolbar shows when there are no candidates. */
enum class AiMenuTab {
    Banghuifu,
    BangRunse,
    Huashu,
    Miaoyu,
    Vip,
    Search,
    AiExpert,
}
