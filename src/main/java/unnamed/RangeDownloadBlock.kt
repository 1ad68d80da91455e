package unnamed

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Downloads bytes start to end of url into file, after what file already holds from an earlier
 * pass. Connecting is tried three times; a call with a timeout (a pan123 link) that gets no answer
 * is NO_RESPONSE. With checkRange a 200 answer is RANGE_IGNORED. A body that breaks off after some
 * bytes is RETRY, so each retry resumes further on. 401 and 403 throw AuthRequiredException, other
 * 4xx FatalHttpException, a failed write StorageException, and other failures an IOException.
 */
class RangeDownloadBlock(
    private val file: File,
    private val start: Long,
    private val end: Long,
    private val httpClient: OkHttpClient,
    private val taskId: Long,
    private val url: String,
    private val headers: Headers,
    private val rateLimit: Long?,
    private val checkRange: Boolean,
    private val timeout: Long?,
    private val callback: ProgressCallback
) : suspend (CoroutineScope) -> SegmentResult {
    override suspend fun invoke(scope: CoroutineScope): SegmentResult {
        val held = if (file.exists()) file.length() else 0L
        if (start + held > end) return SegmentResult.DONE
        val client = if (timeout == null) httpClient else httpClient.newBuilder().callTimeout(timeout, TimeUnit.MILLISECONDS).build()
        val request = Request.Builder().url(url).headers(headers).header("Range", "bytes=${start + held}-$end").build()
        val response = connect(client, request) ?: return SegmentResult.NO_RESPONSE
        response.use {
            when {
                it.code == 401 || it.code == 403 -> throw AuthRequiredException("HTTP ${it.code}")
                it.code in 400..499 -> throw FatalHttpException("HTTP ${it.code}")
                it.code == 200 && checkRange -> return SegmentResult.RANGE_IGNORED
                !it.isSuccessful -> throw IOException("HTTP ${it.code}")
            }
            val out = try {
                FileOutputStream(file, true)
            } catch (e: IOException) {
                throw StorageException(e)
            }
            var written = 0L
            val began = System.currentTimeMillis()
            out.use {
                val input = response.body.byteStream()
                val buffer = ByteArray(65536)
                while (true) {
                    val count = try {
                        input.read(buffer)
                    } catch (e: IOException) {
                        if (written > 0L) return SegmentResult.RETRY
                        throw e
                    }
                    if (count < 0) break
                    try {
                        out.write(buffer, 0, count)
                    } catch (e: IOException) {
                        throw StorageException(e)
                    }
                    written += count
                    callback(count.toLong())
                    if (rateLimit != null) {
                        val ahead = written * 1000L / rateLimit - (System.currentTimeMillis() - began)
                        if (ahead > 0L) delay(ahead)
                    }
                }
            }
            if (file.length() == end - start + 1L) return SegmentResult.DONE
            if (written > 0L) return SegmentResult.RETRY
            throw IOException("分段不完整")
        }
    }

    /** The answer within three tries; null when a call with a timeout got none. */
    private suspend fun connect(client: OkHttpClient, request: Request): Response? {
        var failure: IOException? = null
        for (attempt in 1..3) {
            try {
                return client.newCall(request).execute()
            } catch (e: IOException) {
                failure = e
            }
            if (attempt < 3) delay(500L * attempt)
        }
        if (timeout != null) return null
        throw failure!!
    }
}
