/*
 * Drives SegmentDownloader.runTask against a MockWebServer whose dispatcher serves byte ranges of
 * a fixed 700,000-byte random array. Each test then compares the target file byte for byte or
 * checks how the run failed. The shared code field switches every answer from ranged 206 replies
 * to a plain status. That is how the tests model a server that ignores Range, a refused sign-in
 * and a lasting server error. Each failing run must leave no target file.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SegmentDownloaderTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();
    /**
     * Filled from a Random seeded with 7 in startServer, so the contents are identical on every
     * run.
     */
    private final byte[] data = new byte[700000];
    /** The status of every answer; 206 answers carry the asked range of data. */
    private volatile int code = 206;

    @Before
    public void startServer() throws IOException {
        new Random(7).nextBytes(this.data);
        this.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (code != 206) {
                    return new MockResponse.Builder().code(code).body("x").build();
                }
                // Each request must carry a closed range bytes=start-end; the reply echoes it in
                // Content-Range with total 700000 and holds end-start+1 bytes, so bytes=0-65535
                // yields 65536 bytes.
                Matcher range = Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(request.getHeaders().get("Range"));
                range.matches();
                int start = Integer.parseInt(range.group(1));
                int end = Integer.parseInt(range.group(2));
                return new MockResponse.Builder().code(206).addHeader("Content-Range", "bytes " + start + "-" + end + "/" + data.length)
                        .body(new Buffer().write(data, start, end - start + 1)).build();
            }
        });
        this.server.start();
    }

    @After
    public void stopServer() {
        this.server.close();
    }

    private File target() {
        return new File(this.folder.getRoot(), "file.bin");
    }

    private void run(int workerCount, String linkToken, long linkCreatedAt) throws IOException {
        // The third argument is the link token; an empty token with creation time 0 does not stop
        // a run, as the first test shows.
        TaskRecord task = new TaskRecord(this.server.url("/file.bin").toString(), "", linkToken, linkCreatedAt);
        // A new downloader and ProgressStore are built for each run, so no progress carries over
        // from one run to the next.
        new SegmentDownloader(new NetSession(new OkHttpClient()), new ProgressStore(), new HeaderRef(Headers.of()), workerCount, 65536L, null, true)
                .runTask(1L, task, target(), this.data.length);
    }

    @Test
    public void fileComesOutByteForByteThroughFixedPartsAndElasticRanges() throws Exception {
        run(3, "", 0L);
        assertArrayEquals(this.data, Files.readAllBytes(target().toPath()));
        // More requests than the three workers shows that ranges were split further than one per
        // worker.
        assertTrue(this.server.getRequestCount() > 3);
        // A finished run removes the .parts file kept next to the target.
        assertFalse(new File(target().getPath() + ".parts").exists());
    }

    @Test
    public void serverIgnoringRangeStopsTheRunAfterThreeAnswers() {
        // A 200 answer to a ranged request means the server ignored Range; the run gives up with
        // IOException after exactly three requests and creates no target.
        this.code = 200;
        assertThrows(IOException.class, () -> run(1, "", 0L));
        assertEquals(3, this.server.getRequestCount());
        assertFalse(target().exists());
    }

    @Test
    public void expiredLinkOrRefusedSignInEndsTheRun() {
        // A token created 720,000 ms (12 minutes) ago counts as expired and is refused before any
        // request, so the server count stays at zero.
        assertThrows(LinkExpiredException.class, () -> run(2, "token", System.currentTimeMillis() - 720000L));
        assertEquals(0, this.server.getRequestCount());
        // A 401 ends the run with AuthRequiredException rather than a plain IOException.
        this.code = 401;
        assertThrows(AuthRequiredException.class, () -> run(2, "", 0L));
        assertFalse(target().exists());
    }

    @Test
    public void partThatKeepsFailingLeavesNoTargetAndNamesThePart() {
        this.code = 500;
        IOException error = assertThrows(IOException.class, () -> run(1, "", 0L));
        // The message names the failing part as index over count, here part 1 of 1 with a single
        // worker, followed by the HTTP status.
        assertEquals("分片 1/1：HTTP 500", error.getMessage());
        assertFalse(target().exists());
    }
}
