package unnamed

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Counts each chunk that a fixed part (type 0) or an elastic range (type 1) writes. At most once
 * per reportInterval it stores the task's progress and, for an elastic range, the speed since the
 * last report as the planner's bytesPerSecond, which sizes the next ranges. It throws
 * TaskAbortedException once the task is cancelled in the session.
 */
class ProgressCallback(
    private val session: NetSession,
    private val taskId: Long,
    private val downloadedBytes: AtomicLong,
    private val totalLength: Long,
    private val progressStore: ProgressStore,
    private val task: TaskRecord,
    private val lastReportTime: AtomicLong,
    private val reportPending: AtomicBoolean,
    private val reportInterval: Long,
    private val reportMode: Int,
    private val planner: RangePlanner,
    private val type: Int
) : (Long) -> Unit {
    override fun invoke(bytes: Long) {
        if (taskId in session.cancelledTasks) throw TaskAbortedException()
        val downloaded = downloadedBytes.addAndGet(bytes)
        val now = System.currentTimeMillis()
        val last = lastReportTime.get()
        if (now - last < reportInterval || !reportPending.compareAndSet(false, true)) return
        val previous = progressStore.progress.put(taskId, downloaded) ?: 0L
        if (type == 1) {
            synchronized(planner.lock) { planner.bytesPerSecond = (downloaded - previous) * 1000L / (now - last).coerceAtLeast(1L) }
        }
        lastReportTime.set(now)
        reportPending.set(false)
    }
}
