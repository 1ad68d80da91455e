/*
 * Tests DiskJsonCache against a MockWebServer that plays the catalog server. Each test seeds or
 * corrupts cache files in a temporary folder and queues server answers. It then checks whether a
 * call was served from disk, refetched, or fell back on the disk copy with a warning. A cache
 * entry is a JSON object holding savedAt and body, stored under the hex digest of its key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import okhttp3.OkHttpClient;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiskJsonCacheTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();
    /**
     * Read once per test, so every seeded savedAt is an offset from one clock reading; the cache
     * reads its own clock later, which only makes these ages slightly larger.
     */
    private final long now = System.currentTimeMillis();
    private DiskJsonCache cache;

    @Before
    public void setUp() throws IOException {
        this.server.start();
        // The source name "test" becomes the key prefix, so the models list is cached as
        // test-models and version G1 as test-G1.
        this.cache = new DiskJsonCache(this.folder.getRoot(), new ModelApi(new CatalogSource("test", this.server.url("/").toString()), new OkHttpClient()));
    }

    @After
    public void stopServer() {
        this.server.close();
    }

    private void serve(int code, String body) {
        this.server.enqueue(new MockResponse.Builder().code(code).body(body).build());
    }

    /** Writes the cache file of key as saved at savedAt. */
    private File cached(String key, long savedAt, String body) throws Exception {
        // Must name the file exactly as the cache does, hex digest of the key plus .json;
        // otherwise the cache never finds the seeded copy and every lookup goes to the server.
        File file = new File(this.folder.getRoot(), Digests.digestHex(key) + ".json");
        Files.writeString(file.toPath(), new JSONObject().put("savedAt", savedAt).put("body", body).toString());
        return file;
    }

    @Test
    public void freshCopyIsServedWithoutARequestWhileStaleAndForcedAreFetched() throws Exception {
        // A copy one second old is fresh: it comes back with fromCache set and the request count
        // stays at zero.
        cached("test-models", this.now - 1000, "[\"Cached\"]");
        CacheResult fresh = this.cache.getModels(false);
        assertEquals(List.of("Cached"), fresh.items);
        assertTrue(fresh.fromCache);
        assertEquals(0, this.server.getRequestCount());
        // Passing true skips the fresh copy on disk and fetches anyway.
        serve(200, "[\"Forced\"]");
        assertEquals(List.of("Forced"), this.cache.getModels(true).items);
        // A day-old copy is stale, so a non-forced call refetches, and a successful refetch
        // carries no warning.
        cached("test-models", this.now - 86400000L, "[\"Old\"]");
        serve(200, "[\"New\"]");
        CacheResult refreshed = this.cache.getModels(false);
        assertEquals(List.of("New"), refreshed.items);
        assertFalse(refreshed.fromCache);
        assertNull(refreshed.warning);
    }

    @Test
    public void failedFetchFallsBackOnTheCachedCopyOnly() throws Exception {
        // Uses the lowest value each check accepts and a 64-character lowercase hex digest, as
        // ValueTypesTest requires.
        ApkExpectation version = new ApkExpectation(20110, 4, "ab".repeat(32));
        // Saved an hour ago, and this must already count as stale, because the queued 500 is only
        // reached if the cache asks the server; so the fresh window lies between one second and
        // one hour.
        cached("test-G1", this.now - 3600000L, CatalogJson.INSTANCE.versionJson(List.of(version)));
        serve(500, "");
        CacheResult fallback = this.cache.getVersion("G1", false);
        assertEquals(List.of(version), fallback.items);
        // A failed refresh with a copy on disk returns the cached items, and the warning ends with
        // the HTTP status.
        assertEquals("更新失败，显示本地缓存：HTTP 500", fallback.warning);
        serve(500, "");
        // No models copy is on disk, so the same failure has nothing to fall back on and surfaces
        // as IOException.
        assertThrows(IOException.class, () -> this.cache.getModels(false));
    }

    @Test
    public void listTooBigForTheBudgetStillComesBack() {
        // 30000 names of 18 characters each give a body of well over 540,000 bytes, which this
        // test treats as past the cache's size budget; the fetched list still comes back, with a
        // warning that the local cache could not be written.
        List<String> models = Collections.nCopies(30000, "G-0123456789abcdef");
        serve(200, CatalogJson.INSTANCE.modelJson(models));
        CacheResult result = this.cache.getModels(false);
        assertEquals(models, result.items);
        assertEquals("目录已更新，本地缓存暂不可写", result.warning);
    }

    @Test
    public void writeEvictsTheOldestCacheFilesUntilTheBudgetHolds() throws Exception {
        // Three 400,000-byte .json files with modification times 10, 8 and 6 seconds before now,
        // so old[0] is the oldest.
        File[] old = new File[3];
        for (int i = 0; i < old.length; i++) {
            old[i] = new File(this.folder.getRoot(), Digests.digestHex("old" + i) + ".json");
            Files.write(old[i].toPath(), new byte[400000]);
            old[i].setLastModified(this.now - 10000 + i * 2000);
        }
        // At 600,000 bytes this is the largest file, but it lacks the digest-plus-.json name form,
        // and the write below leaves it in place.
        File other = new File(this.folder.getRoot(), "other.bin");
        Files.write(other.toPath(), new byte[600000]);
        serve(200, "[\"G1\"]");
        // Writing the fresh models copy evicts only old[0], the oldest file, so old[1], old[2] and
        // other.bin stay and the new models file is written.
        this.cache.getModels(false);
        assertFalse(old[0].exists());
        assertTrue(old[1].exists() && old[2].exists() && other.exists());
        assertTrue(new File(this.folder.getRoot(), Digests.digestHex("test-models") + ".json").exists());
    }

    @Test
    public void corruptFileOrOneSavedOverAMinuteAheadIsAMiss() throws Exception {
        // Thirty seconds ahead is within the one minute of clock skew the cache tolerates, so this
        // copy is a fresh hit and needs no queued answer.
        cached("test-models", this.now + 30000, "[\"Ahead\"]");
        assertEquals(List.of("Ahead"), this.cache.getModels(false).items);
        // Two minutes ahead is past that minute, so the copy is a miss and the list is fetched.
        cached("test-models", this.now + 120000, "[\"Future\"]");
        serve(200, "[\"A\"]");
        assertEquals(List.of("A"), this.cache.getModels(false).items);
        // cached first writes a valid entry, which is then overwritten with unparseable text; the
        // parse failure counts as a miss and is refetched instead of thrown.
        Files.writeString(cached("test-models", this.now, "").toPath(), "{broken");
        serve(200, "[\"B\"]");
        assertEquals(List.of("B"), this.cache.getModels(false).items);
    }
}
