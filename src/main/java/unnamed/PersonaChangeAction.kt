/*
 * Takes the trimmed AI editor text and samples chat styles from the init data, leaving out the
 * codes already selected. It shows that sample and requests optimization of the text with it.
 */
package unnamed

import com.solravex.imemodule.application.ImeSdkApplication

class PersonaChangeAction(
    private val receiver: AiPanelActionHandler
) : () -> Unit {

    override fun invoke() {
        val current = receiver.panel.aiEditor?.inputField?.text?.toString()?.trim().orEmpty()
        if (current.isBlank()) return
        val allStyles = ChatStyles.parseStyles(ImeSdkApplication.getInitData().getJSONArray("styles"))
        val selectedCodes = receiver.panel.aiExpertImages.map { it.key }.toHashSet()
        val samplePool = ChatStyles.sampleExcluding(allStyles, selectedCodes)
        receiver.panel.showCandidateResults(samplePool)
        // An empty pool is still passed to showCandidateResults, but no optimize request is sent.
        if (samplePool.isEmpty()) return
        receiver.panel.requestOptimize(current, samplePool, keepSelection = true)
    }
}
