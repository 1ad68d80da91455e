package unnamed

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Semaphore

/**
 * Downloads a file with workerCount SegmentDownloadTask workers at once: one fixed part of
 * partSize per worker at the head of the file, then elastic ranges from the planner.
 */
class SegmentDownloader(
    private val session: NetSession,
    private val progressStore: ProgressStore,
    private val headersRef: HeaderRef,
    private val workerCount: Int,
    private val partSize: Long,
    private val rateLimit: Long?,
    private val checkRange: Boolean
) {
    /**
     * Blocks until the download ends. When every part and range succeeded it joins them, in offset
     * order, into target and removes the part folder; otherwise it writes no target and throws
     * the exception that ended the run, or an IOException with the first error message.
     */
    fun runTask(taskId: Long, task: TaskRecord, target: File, totalLength: Long) {
        val partCount = minOf(workerCount.toLong(), (totalLength + partSize - 1L) / partSize).toInt()
        val partDir = File(target.path + ".parts")
        partDir.mkdirs()
        val planner = RangePlanner(Any(), minOf(partCount * partSize, totalLength), totalLength, null, workerCount, 0L, partSize)
        val stopFlag = AtomicBoolean()
        val partResults = arrayOfNulls<SegmentResult>(partCount)
        val rangeResults = ConcurrentHashMap<String, SegmentResult>()
        val errorMessage = AtomicReference<String?>()
        val retryParts = ConcurrentLinkedQueue<Int>()
        val nextPartIndex = AtomicInteger()
        val semaphore = Semaphore(workerCount)
        val requeuedRanges = ConcurrentLinkedQueue<ElasticRange>()
        val activeParts = ConcurrentHashMap<Long, ActivePart>()
        val rangeIgnoredCount = AtomicInteger()
        val downloadedBytes = AtomicLong()
        val lastReportTime = AtomicLong(System.currentTimeMillis())
        val reportPending = AtomicBoolean()
        runBlocking {
            repeat(workerCount) {
                launch {
                    SegmentDownloadTask(
                        stopFlag, retryParts, nextPartIndex, partCount, semaphore, requeuedRanges, planner, partDir,
                        activeParts, rangeResults, errorMessage, rangeIgnoredCount, taskId, task, downloadedBytes,
                        partSize, totalLength, session, headersRef, rateLimit, checkRange, Dispatchers.IO, partResults,
                        progressStore, lastReportTime, reportPending, 500L, 0
                    ).run()
                }
            }
        }
        if (stopFlag.get() || partResults.any { it != SegmentResult.DONE } || rangeResults.values.any { it != SegmentResult.DONE }) {
            throw IOException(errorMessage.get() ?: "下载未完成")
        }
        val pieces = List(partCount) { "part_$it" } + rangeResults.keys.sortedBy { it.substringBefore('_').toLong() }.map { "seg_$it.part" }
        FileOutputStream(target).use { out -> pieces.forEach { File(partDir, it).inputStream().use { input -> input.copyTo(out) } } }
        partDir.deleteRecursively()
    }
}
