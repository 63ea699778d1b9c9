/*
 * Holds one recognized sentence's text and its optional id; equality compares both.
 */
package unnamed

data class FunAsrSentence(val text: String, val id: String?)
