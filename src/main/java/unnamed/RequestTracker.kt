/*
 * Hands out increasing request ids and answers whether a given request or id is still the latest.
 * Every method is synchronized on the instance, so threads see the same sequence.
 */
package unnamed

/**
 * 候选请求序号：用递增序号过滤晚到的结果。
 */
class RequestTracker {
    // 当前请求序号，用于过滤晚到结果。
    private var sequence = 0L
    // 等待标记：生成新序号或当前请求完成时清除。
    private var pending = false

    @Synchronized
    fun nextId(): Long {
        // The first id is 1. isCurrent tests equality, so once nextId runs, every earlier id
        // counts as stale.
        val id = ++sequence
        pending = false
        return id
    }

    @Synchronized
    fun clearPendingIfCurrent(request: CandidatePageRequest) {
        if (request.candidateRevision == sequence) pending = false
    }

    @Synchronized
    fun isCurrent(request: CandidatePageRequest): Boolean = request.candidateRevision == sequence

    @Synchronized
    fun isCurrent(id: Long): Boolean = id == sequence

}
