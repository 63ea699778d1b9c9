/*
 * Under a lock, this clears the held batch only when it is the very instance passed in, then
 * returns that argument.
 */
package unnamed

class BatchHolder {
    private val lock = Any()
    private var currentBatch: CharRun? = null

    fun releaseBatch(batch: CharRun): CharRun {
        synchronized(lock) {
            if (currentBatch === batch) currentBatch = null
        }
        return batch
    }
}
