package com.luck.inputcore.core

/**
 * 文件描述: 候选词条目
 */
data class CandidateListItem(var comment: String, var text: String)
