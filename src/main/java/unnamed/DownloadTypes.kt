package unnamed

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Headers
import okhttp3.OkHttpClient

/** How one fixed part or elastic range of a download ended. */
enum class SegmentResult { DONE, RANGE_IGNORED, NO_RESPONSE, FAILED, RETRY }

/** A range of bytes, start to end inclusive, that the planner handed out. */
class ElasticRange(val start: Long, val end: Long, val flag: Boolean)

/** A part or range being downloaded into file. */
class ActivePart(val start: Long, val end: Long, val file: File)

/**
 * Hands out the elastic ranges after the fixed parts, under lock. bytesPerSecond, the measured
 * speed, sizes them; fixedChunkSize, when set, overrides it.
 */
class RangePlanner(
    val lock: Any,
    var nextOffset: Long,
    val totalLength: Long,
    val fixedChunkSize: Long?,
    val workerCount: Int,
    var bytesPerSecond: Long,
    val defaultChunkSize: Long
)

/** What to download. A link with a linkToken expires 12 minutes after linkCreatedAt. */
class TaskRecord(val url: String, val source: String, val linkToken: String, val linkCreatedAt: Long)

/** The HTTP client of the downloads, and the ids of the tasks cancelled in it. */
class NetSession(val httpClient: OkHttpClient) {
    val cancelledTasks: MutableSet<Long> = ConcurrentHashMap.newKeySet()
}

/** The request headers of a download. */
class HeaderRef(@Volatile var value: Headers)

/** The latest downloaded byte count of each task id. */
class ProgressStore {
    val progress = ConcurrentHashMap<Long, Long>()
}

/** The task was cancelled in its session. */
class TaskAbortedException : Exception("下载已取消")

/** The server refused the request for good. */
class FatalHttpException(message: String) : Exception(message)

/** A part could not be written to disk. */
class StorageException(cause: Throwable) : Exception("写入失败：${cause.message}", cause)

/** The download link has expired. */
class LinkExpiredException : Exception("下载链接已过期")

/** The server asks for a sign-in (401 or 403). */
class AuthRequiredException(message: String) : Exception(message)

object ErrorText {
    /** A part's error as one short line. */
    fun normalize(message: String): String = message.replace(Regex("\\s+"), " ").trim().take(200)
}
