/*
 * Runs one download worker's loop over a file split into byte ranges, writing each range to its
 * own file under partDir. It first takes fixed parts of partSize bytes, preferring indices from
 * retryParts over fresh ones from the shared nextPartIndex counter. It then switches to elastic
 * ranges, preferring requeuedRanges over new ones cut from the planner under its lock. Each range
 * is fetched while holding a semaphore permit, is listed in activeParts while in flight, and has
 * its outcome stored in partResults or rangeResults. Several instances can share these queues,
 * counters, the stop flag and the first-error slot.
 */
package unnamed

import android.util.Log
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext

/**
 * Downloads the fixed-size parts first, then keeps pulling elastic ranges until the planner
 * has nothing left or the shared stop flag is raised.
 */
class SegmentDownloadTask(
    private val stopFlag: AtomicBoolean,
    private val retryParts: ConcurrentLinkedQueue<Int>,
    private val nextPartIndex: AtomicInteger,
    private val partCount: Int,
    private val semaphore: Semaphore,
    private val requeuedRanges: ConcurrentLinkedQueue<ElasticRange>,
    private val planner: RangePlanner,
    private val partDir: File,
    private val activeParts: ConcurrentHashMap<Long, ActivePart>,
    private val rangeResults: ConcurrentHashMap<String, SegmentResult>,
    private val errorMessage: AtomicReference<String?>,
    private val rangeIgnoredCount: AtomicInteger,
    private val taskId: Long,
    private val task: TaskRecord,
    private val downloadedBytes: AtomicLong,
    private val partSize: Long,
    private val totalLength: Long,
    private val session: NetSession,
    private val headersRef: HeaderRef,
    private val rateLimit: Long?,
    private val checkRange: Boolean,
    private val dispatcher: CoroutineContext,
    private val partResults: Array<SegmentResult?>,
    private val progressStore: ProgressStore,
    private val lastReportTime: AtomicLong,
    private val reportPending: AtomicBoolean,
    private val reportInterval: Long,
    private val reportMode: Int
) {
    /**
     * Returns normally when no work is left or stopFlag is set; the five fatal exception types
     * propagate to the caller after the permit and the activeParts entry are released.
     */
    suspend fun run() {
        // Fixed parts: retried indices first, then fresh ones until every part was handed out
        while (!stopFlag.get()) {
            val retried = retryParts.poll()
            // A polled retry index is used as is; otherwise the shared counter hands out the next
            // index, so each fresh index goes to one worker only.
            val index = retried ?: nextPartIndex.getAndIncrement()
            // Only a fresh index past the end ends the fixed phase; a retried index is not checked
            // against partCount.
            if (retried == null && index >= partCount) break
            // Index 3 waits 75 ms, any index from 8 on waits the cap of 200 ms, and index 0 starts
            // at once.
            if (index > 0) {
                // Stagger the start of the parallel parts
                delay(minOf(index.toLong(), 8L) * 25L)
            }
            // The permit is held for the whole part download and released in the outer finally,
            // also on continue and on rethrown exceptions.
            semaphore.acquire()
            try {
                if (stopFlag.get()) continue
                // A task with a nonblank linkToken counts as expired once 720000 ms have passed
                // since linkCreatedAt, checked just before each download starts.
                if (!task.linkToken.isBlank() && System.currentTimeMillis() - task.linkCreatedAt >= 720000L) {
                    throw LinkExpiredException()
                }
                val start = index * partSize
                // The last part is cut at the file end: with partSize 1000 and totalLength 2500,
                // index 2 covers 2000 to 2499.
                val end = minOf(start + partSize - 1L, totalLength - 1L)
                val partFile = File(partDir, "part_$index")
                activeParts[start] = ActivePart(start, end, partFile)
                val result = try {
                    val httpClient = session.httpClient
                    val url = task.url
                    val headers = headersRef.value
                    val timeout = if (task.source == "pan123") 20000L else null
                    val callback = ProgressCallback(
                        session, taskId, downloadedBytes, totalLength, progressStore, task,
                        lastReportTime, reportPending, reportInterval, reportMode, planner, 0
                    )
                    withContext(
                        dispatcher,
                        RangeDownloadBlock(
                            partFile, start, end, httpClient, taskId, url, headers,
                            rateLimit, checkRange, timeout, callback
                        )
                    )
                } catch (e: CancellationException) {
                    // Cancellation is rethrown before the generic handler, which would otherwise
                    // turn it into a FAILED result.
                    throw e
                } catch (e: Exception) {
                    if (e is TaskAbortedException || e is FatalHttpException || e is StorageException
                        || e is LinkExpiredException || e is AuthRequiredException
                    ) {
                        throw e
                    }
                    val message = e.message ?: e.javaClass.simpleName
                    // compareAndSet keeps only the first error across all workers; later failures
                    // leave the message untouched.
                    errorMessage.compareAndSet(
                        null,
                        "\u5206\u7247 ${index + 1}/$partCount\uff1a${ErrorText.normalize(message)}"
                    )
                    SegmentResult.FAILED
                } finally {
                    activeParts.remove(start)
                }

                partResults[index] = result
                when (result) {
                    SegmentResult.RANGE_IGNORED -> {
                        // The counter is shared by both phases, so fixed parts and elastic ranges
                        // add up toward the same threshold of 3.
                        val ignoredCount = rangeIgnoredCount.incrementAndGet()
                        Log.w(
                            "YunX-DL",
                            "runTask: id=$taskId \u5206\u7247${index + 1} \u68c0\u6d4b\u5230\u670d\u52a1\u5668\u5ffd\u7565Range\uff08\u7d2f\u8ba1 $ignoredCount/3\uff09"
                        )
                        // Stop handing out work once the server ignored Range three times
                        if (ignoredCount >= 3 && (task.source != "xunlei" || downloadedBytes.get() == 0L)) {
                            // For the xunlei source the stop happens only if no bytes have been
                            // downloaded yet; for other sources the third ignored Range always
                            // stops.
                            stopFlag.compareAndSet(false, true)
                        }
                    }
                    SegmentResult.NO_RESPONSE -> {
                        errorMessage.compareAndSet(null, "123 \u5206\u7247\u8fde\u7eed\u672a\u53d6\u5f97 HTTP \u54cd\u5e94")
                        // A missing HTTP response stops every worker sharing the flag, not just
                        // this one.
                        stopFlag.set(true)
                    }
                    SegmentResult.FAILED -> {
                        errorMessage.compareAndSet(null, "\u5206\u7247 ${index + 1}/$partCount \u4e0b\u8f7d\u5931\u8d25")
                    }
                    SegmentResult.RETRY -> {
                        // The index goes back to the shared queue and is polled first on a later
                        // iteration, by this or another worker.
                        retryParts.add(index)
                    }
                    else -> {}
                }
            } finally {
                semaphore.release()
            }
        }

        // Elastic ranges: requeued ranges first, then new ones from the planner
        while (!stopFlag.get()) {
            // Holding planner.lock makes reading and advancing nextOffset one step, so two workers
            // never get overlapping new ranges.
            val range = requeuedRanges.poll() ?: synchronized(planner.lock) {
                if (planner.nextOffset >= planner.totalLength) {
                    null
                } else {
                    val chunkSize = planner.fixedChunkSize ?: run {
                        val workers = planner.workerCount.coerceAtLeast(1).toLong()
                        val perWorker = planner.bytesPerSecond / workers
                        // With no speed measured, defaultChunkSize is clamped to 256 KiB..4 MiB;
                        // otherwise five times one worker's share of bytesPerSecond, clamped the
                        // same way.
                        val baseChunk = if (perWorker <= 0L) {
                            planner.defaultChunkSize.coerceIn(262144L, 4194304L)
                        } else {
                            (perWorker * 5L).coerceIn(262144L, 4194304L)
                        }
                        // Example: 4 workers at 400000 bytes per second give a base of 500000;
                        // with 1000000 bytes left, within 4 × 500000, each chunk becomes 250000,
                        // kept between 64 KiB and the base.
                        val remaining = planner.totalLength - planner.nextOffset
                        // Near the end, split what is left evenly between the workers
                        if (remaining <= workers * baseChunk) {
                            (remaining / workers).coerceIn(65536L, baseChunk)
                        } else {
                            baseChunk
                        }
                    }
                    val start = planner.nextOffset
                    val end = minOf(chunkSize + start - 1L, planner.totalLength - 1L)
                    // Once nextOffset reaches totalLength the planner yields null, and with no
                    // requeued range run returns.
                    planner.nextOffset = end + 1L
                    ElasticRange(start, end, false)
                }
            } ?: return

            val start = range.start
            val end = range.end
            val key = "${start}_$end"
            val segmentFile = File(partDir, "seg_$key.part")
            // Unlike the fixed phase, the range is listed before the permit is acquired, so it
            // stays in activeParts while waiting.
            activeParts[start] = ActivePart(start, end, segmentFile)
            val result = try {
                semaphore.acquire()
                try {
                    // A range already taken when stop is raised is not downloaded and is recorded
                    // as FAILED, setting an error message if none exists yet.
                    if (stopFlag.get()) {
                        SegmentResult.FAILED
                    } else {
                        if (!task.linkToken.isBlank() && System.currentTimeMillis() - task.linkCreatedAt >= 720000L) {
                            throw LinkExpiredException()
                        }
                        val httpClient = session.httpClient
                        val url = task.url
                        val headers = headersRef.value
                        val timeout = if (task.source == "pan123") 20000L else null
                        val callback = ProgressCallback(
                            session, taskId, downloadedBytes, totalLength, progressStore, task,
                            lastReportTime, reportPending, reportInterval, reportMode, planner, 1
                        )
                        withContext(
                            dispatcher,
                            RangeDownloadBlock(
                                segmentFile, start, end, httpClient, taskId, url, headers,
                                rateLimit, checkRange, timeout, callback
                            )
                        )
                    }
                } finally {
                    semaphore.release()
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (e is TaskAbortedException || e is FatalHttpException || e is StorageException
                    || e is LinkExpiredException || e is AuthRequiredException
                ) {
                    throw e
                }
                SegmentResult.FAILED
            } finally {
                activeParts.remove(start)
            }

            // Results are keyed by bounds, so a retried range with the same start and end
            // overwrites its earlier entry.
            rangeResults[key] = result
            when (result) {
                SegmentResult.RANGE_IGNORED -> {
                    val ignoredCount = rangeIgnoredCount.incrementAndGet()
                    Log.w(
                        "YunX-DL",
                        "runTask: id=$taskId \u5f39\u6027\u533a\u95f4 $key \u68c0\u6d4b\u5230\u670d\u52a1\u5668\u5ffd\u7565Range\uff08\u7d2f\u8ba1 $ignoredCount/3\uff09"
                    )
                    if (ignoredCount >= 3 && (task.source != "xunlei" || downloadedBytes.get() == 0L)) {
                        stopFlag.compareAndSet(false, true)
                    }
                }
                SegmentResult.NO_RESPONSE -> {
                    errorMessage.compareAndSet(null, "123 \u5206\u7247\u8fde\u7eed\u672a\u53d6\u5f97 HTTP \u54cd\u5e94")
                    stopFlag.set(true)
                }
                SegmentResult.FAILED -> {
                    errorMessage.compareAndSet(null, "\u5f39\u6027\u533a\u95f4 $start-$end \u4e0b\u8f7d\u5931\u8d25")
                }
                SegmentResult.RETRY -> {
                    // The same bounds go back on the queue, where any worker takes them before
                    // asking the planner for new ones.
                    requeuedRanges.add(ElasticRange(start, end, false))
                }
                else -> {}
            }
        }
    }
}
