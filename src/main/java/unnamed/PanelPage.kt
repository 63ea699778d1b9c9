package unnamed

/** The pages that the AI panel's host opens: the VIP plans, or the AI expert itself. */
enum class PanelPage {
    Vip,
    AiExpert,
}
