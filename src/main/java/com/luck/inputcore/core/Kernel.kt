/*
 * Forwards input-method operations to RimeQueue and exposes parts of its current snapshot as
 * properties. The getters read the snapshot on each access, so the values reflect the queue's
 * latest state rather than a cached copy. The preview text is chosen per schema, and resetIme
 * re-initialises the schema from the layout settings, substituting pinyin for handwriting.
 */
package com.luck.inputcore.core

import android.view.KeyEvent
import unnamed.CommitReason
import unnamed.PinyinCandidateResolver
import unnamed.RimeQueue
import unnamed.SettingsManager

object Kernel {
    /**
     * CandidateListItem takes the candidate's comment first and its text second.
     */
    val candidates: List<CandidateListItem> get() = RimeQueue.worker.let { RimeQueue.snapshot }.candidates.map { candidate -> CandidateListItem(candidate.comment, candidate.text) }

    val prefixs: Array<String> get() = RimeQueue.worker.let { RimeQueue.snapshot }.prefixes.toTypedArray()

    val commitText: String get() = RimeQueue.worker.let { RimeQueue.snapshot }.commitText

    val fixedPinyinPrefix: String get() = RimeQueue.worker.let { PinyinCandidateResolver.extractPinyinPrefix(RimeQueue.snapshot) }

    /**
     * The stroke schema shows the keys as stroke glyphs, so "hsp" becomes "一丨丿" and unmapped keys
     * are dropped. Input starting with a backtick, or input where nothing maps, falls back to the
     * preedit.
     */
    val wordsShowPinyin: String
        get() {
        val state = RimeQueue.worker.let { RimeQueue.snapshot }
        return when (state.schema) {
            "stroke" -> {
                if (state.rawInput.isBlank()) ""
                else {
                    if (state.rawInput.startsWith('`')) state.preedit.ifBlank { state.rawInput }
                    // Map stroke keys to their stroke glyphs
                    else state.rawInput.mapNotNull { char ->
                        when (char) {
                            'h' -> '一'
                            's' -> '丨'
                            'p' -> '丿'
                            'n' -> '丶'
                            'z' -> '乙'
                            '\'' -> '\''
                            else -> null
                        }
                    }.joinToString(separator = "").ifBlank { state.preedit }
                }
            }

            "pinyin" -> PinyinCandidateResolver.selectBestSegmentation(state)
            "t9_pinyin" -> {
                // A blank raw input gives an empty preview instead of a segmented key.
                if (state.rawInput.isBlank()) ""
                else PinyinCandidateResolver.buildSegmentedKey(state)
            }

            else -> state.commitPreview.ifBlank { state.preedit }
        }
    }

    val isFinish: Boolean
        get() = RimeQueue.isFinished()

    fun selectPrefix(index: Int) {
        RimeQueue.selectPrefix(index)
    }

    fun getWordSelectedWord(index: Int, followLatestInput: Boolean = false) {
        RimeQueue.selectWord(index, followLatestInput)
    }

    fun inputKeyCode(event: KeyEvent) {
        RimeQueue.handleKeyEvent(event)
    }

    fun getAssociateWord(words: String) {}

    fun reset(reason: CommitReason = CommitReason.CLEAR) {
        RimeQueue.reset(reason)
    }

    fun deleteAction() {
        RimeQueue.delete()
    }

    fun requestMoreCandidates(): Boolean = RimeQueue.requestMore()

    val isRimeBackendActive: Boolean
        get() = RimeQueue.worker.let { Rime.isReady() }

    val hasComposingInput: Boolean
        get() = RimeQueue.worker.let { RimeQueue.snapshot }.rawInput.isNotEmpty()

    fun initImeSchema(schema: String, onComplete: ((Boolean) -> Unit)? = null) {
        RimeQueue.initSchema(schema, onComplete)
    }

    /**
     * The options are pushed only when the schema was prepared successfully.
     */
    fun prepareImeSchema(schema: String): Boolean {
        val ok = RimeQueue.prepareSchema(schema)
        if (ok) nativeUpdateImeOption()
        return ok
    }

    fun nativeUpdateImeOption() {
        // The !! throws if SettingsManager has no instance yet. Simplification is switched on
        // exactly when the traditional Chinese setting is off.
        val prefs = SettingsManager.instance!!.keyPrefs
        RimeQueue.setOption("simplification", !prefs.traditionalChinese.getValue())
        RimeQueue.setOption("emoji", prefs.emojiEnabled.getValue())
        RimeQueue.setOption("prediction", prefs.predictionEnabled.getValue())
    }

    fun resetIme() {
        RimeQueue.clearState()
        val schema = SettingsManager.instance!!.layoutPrefs.rimeInputMode.getValue()
        // The handwriting mode has no schema of its own here, so pinyin is initialised in its
        // place.
        RimeQueue.initSchema(if (schema == "handwriting") "pinyin" else schema, null)
    }

    /**
     * Resets only when the queue reports it is finished, which leaves an ongoing composition
     * untouched.
     */
    fun resetImeIfIdle() {
        if (RimeQueue.isFinished()) {
            resetIme()
        }
    }
}
