/*
 * Receives the result of a quote catalog request made for inputView. It drops the result when AI
 * expert mode is off or when the view's current request number no longer equals requestId.
 */
package unnamed

class InputViewCallback(val inputView: InputView, val requestId: Long) : CatalogCallback {
    override fun onLoadError(errorCode: Int, errorMsg: String) {
        if (!inputView.isAiExpertEnabled || requestId != inputView.getDraftVersion()) {
            return
        }
        // An error clears the pending fetch and shows a retry message; code 519 gets its own text,
        // and any other code is shown inside the generic failure text.
        inputView.clearPendingFetch()
        inputView.getExpertPanel()?.showLoveQuote(
            if (errorCode == 519) "登录已失效，点击重试" else "语录加载失败($errorCode)，点击重试"
        )
    }

    override fun onCatalogLoaded(catalog: TalkCatalog, loadResult: CatalogSource) {
        if (!inputView.aiExpertActive || requestId != inputView.requestCounter3) {
            return
        }
        val settings = inputView.currentTool
        // Only the LOVE tool takes the catalog, and the panel redraws only while it still shows
        // quotes for that tool.
        if (settings.toolKind === AiToolKind.LOVE) {
            inputView.keyProcessor = null
            val panel = inputView.activePanel
            if (panel != null) {
                panel.loveQuotes = catalog
                if (panel.settings.toolKind === AiToolKind.LOVE && panel.mode === InputMode2.QUOTES) {
                    panel.showHome()
                    panel.renderActions()
                    panel.applyTheme(panel.theme)
                }
            }
        }
    }
}
