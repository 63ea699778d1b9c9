package unnamed

import com.luck.inputcore.core.Kernel

/** What is being composed, as the keyboard draws it. */
object CandidateListState {
    @JvmStatic
    fun getInputText(): String = if (Kernel.hasComposingInput) Kernel.wordsShowPinyin else ""

    @JvmStatic
    fun isPinyinActive(): Boolean = Kernel.hasComposingInput
}
