package app.scheduling

import app.collections.ArrayQueue

/**
 * An event loop is a [TaskDispatcher] that has a queue of tasks.
 */
abstract class EventLoop: TaskDispatcher() {
    private var queue: ArrayQueue<QueuedTask<*>>? = null
    private var refCount = 0L
    private var shutdownRequested = false

    // runs the next queued task, if there is one
    fun processNextTask(): Boolean = queue?.removeFirstOrNull()?.run()?.let { true } ?: false

    // adds a task to the queue, creating the queue on first use
    fun enqueue(task: QueuedTask<*>) {
        queue?.addLast(task) ?: {
            queue = ArrayQueue<QueuedTask<*>>().apply { addLast(task) }
        }()
    }

    fun incrementRefCount(unbound: Boolean) {
        refCount += delta(unbound)
        // A bound user marks shutdown as requested. It runs once the count drops to zero or below.
        if (!unbound) shutdownRequested = true
    }

    /**
     * True only while at least one unbound user is counted: refCount must reach 1 shl 32. Any
     * number of bound users alone stays below it.
     */
    fun isActive(): Boolean = refCount >= delta(true)

    fun decrementRefCount(unbound: Boolean) {
        refCount -= delta(unbound)
        if (refCount > 0) return
        if (shutdownRequested) shutdown()
    }

    // unbound users are counted in the upper 32 bits, bound ones in the lower
    fun delta(unbound: Boolean): Long {
        // 1 shl 32 = 4294967296. Two unbound users plus three bound give 8589934595.
        val bound = 1L shl Int.SIZE_BITS
        val unit = 1L
        return if (unbound) bound else unit
    }

    open fun shutdown() {
    }
}
