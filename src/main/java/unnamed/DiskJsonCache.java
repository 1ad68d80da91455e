/*
 * Keeps JSON copies of fetched model and version lists on disk, one file per request key, and
 * decides whether to serve the copy or call the network. getModels and getVersion each build a
 * key, a maximum age, a decoder, an encoder and a fetch function and pass them to getOrFetch.
 * getOrFetch reads the file under this object's lock, fetches outside it, and saves through
 * writeAtomic, which takes the same lock and then trims the directory to its size budget.
 */
package unnamed;

import android.util.AtomicFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class DiskJsonCache {
    public final File cacheDir;
    public final ModelApi modelApi;
    public final Function0 clock;

    public DiskJsonCache(File cacheDir, ModelApi modelApi) {
        this.cacheDir = cacheDir;
        this.modelApi = modelApi;
        this.clock = CurrentTimeSupplier.INSTANCE;
    }

    /**
     * Returns a fresh cached copy when allowed, otherwise newly fetched items, otherwise the old
     * copy with a warning when the fetch fails with an IOException. The file name is the key's hex
     * digest plus .json, so a key always maps to the same file. cached stays null when the file is
     * missing, over 524288 bytes, unparsable or fails the time check.
     */
    public final CacheResult getOrFetch(String key, long maxAgeMillis, boolean forceRefresh, Function1 decode, Function1 encode, Function0 fetch) {
        CacheResult cached;
        String fileName = Digests.digestHex(key).concat(".json");
        File target = new File(this.cacheDir, fileName);
        // Reads and writeAtomic share this monitor, so this instance never reads a file while
        // writing it.
        synchronized (this) {
            try {
                // A file over 524288 bytes counts as a miss.
                if (target.isFile() && target.length() <= 524288) {
                    AtomicFile atomicFile = new AtomicFile(target);
                    FileInputStream in = atomicFile.openRead();
                    InputStreamReader inputStreamReader = new InputStreamReader(in, StandardCharsets.UTF_8);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
                    String content;
                    try {
                        content = TextStreamsKt.readText(bufferedReader);
                    } catch (Throwable readError) {
                        CloseableKt.closeFinally(bufferedReader, readError);
                        throw readError;
                    }
                    bufferedReader.close();
                    JSONObject json = new JSONObject(content);
                    long savedAt = json.getLong("savedAt");
                    long age = ((Number) this.clock.invoke()).longValue() - savedAt;
                    // A copy is rejected if savedAt is not positive or lies more than a minute
                    // ahead of the clock; savedAt 60001 ms ahead gives age -60001 and a miss.
                    if (savedAt <= 0 || age < -60000) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    List list = (List) decode.invoke(json.getString("body"));
                    target.setLastModified(((Number) this.clock.invoke()).longValue());
                    // Stale once age reaches maxAgeMillis; with the 24-hour model limit, a copy
                    // saved 25 hours ago is served only if the refetch fails with an IOException.
                    cached = new CacheResult(list, savedAt, true, age >= maxAgeMillis, null);
                } else {
                    cached = null;
                }
            } catch (Exception readFailure) {
                cached = null;
            }
        }
        if (!forceRefresh && cached != null && !cached.stale) {
            return cached;
        }
        // The fetch runs outside the lock, so reads are not held up by a slow network call, and
        // two callers may fetch the same key at once.
        try {
            List items = (List) fetch.invoke();
            long now = ((Number) this.clock.invoke()).longValue();
            String warning = null;
            try {
                String payload = new JSONObject().put("savedAt", now).put("body", encode.invoke(items)).toString();
                writeAtomic(target, payload);
            } catch (IOException writeFailure) {
                // A failed save does not lose the fetched items; they are returned with a warning
                // instead of an exception.
                warning = "目录已更新，本地缓存暂不可写";
            }
            return new CacheResult(items, now, false, false, warning);
        } catch (Exception e) {
            // Only I/O failures fall back to the cached copy
            if (!(e instanceof IOException)) {
                throw sneakyThrow(e);
            }
            // With no usable copy the IOException propagates; with one, its items and timestamps
            // return with the exception message, or a fixed text when it is null, after a fixed
            // prefix.
            if (cached != null) {
                String warning = e.getMessage();
                if (warning == null) {
                    warning = "网络不可用";
                }
                return new CacheResult(cached.items, cached.savedAt, cached.fromCache, cached.stale, "更新失败，显示本地缓存：".concat(warning));
            }
            throw sneakyThrow(e);
        }
    }

    public final CacheResult getModels(boolean forceRefresh) {
        ModelApi api = this.modelApi;
        String key = api.source.id.concat("-models");
        // Model lists count as stale after 86400000 ms, that is 24 hours.
        long maxAge = 86400000L;
        ModelListDecoder decoder = new ModelListDecoder(this, 1);
        return getOrFetch(key, maxAge, forceRefresh, decoder, new FunctionRef1(1, CatalogJson.INSTANCE, CatalogJson.class, "modelJson", "modelJson(Ljava/util/List;)Ljava/lang/String;", 0, 11), new FunctionRef0(0, api, ModelApi.class, "fetchModels", "fetchModels()Ljava/util/List;", 0, 0));
    }

    public final CacheResult getVersion(String model, boolean forceRefresh) {
        Intrinsics.checkNotNullParameter(model, "model");
        // Each model gets its own file keyed by source id and model name; version lists go stale
        // after 3600000 ms, one hour.
        String key = this.modelApi.source.id + "-" + model;
        long maxAge = 3600000L;
        VersionListDecoder decoder = new VersionListDecoder(23, model, this);
        FunctionRef1 encoder = new FunctionRef1(1, CatalogJson.INSTANCE, CatalogJson.class, "versionJson", "versionJson(Ljava/util/List;)Ljava/lang/String;", 0, 12);
        return getOrFetch(key, maxAge, forceRefresh, decoder, encoder, new VersionListFetch(29, this, model));
    }

    public final synchronized void writeAtomic(File file, String json) throws IOException {
        if (!this.cacheDir.isDirectory() && !this.cacheDir.mkdirs()) {
            throw new IOException("无法创建目录缓存");
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        // This cap equals the read-side limit in getOrFetch, so any file written here is accepted
        // when read back.
        if (bytes.length > 524288) {
            throw new IOException("目录超出缓存预算");
        }
        AtomicFile atomicFile = new AtomicFile(file);
        FileOutputStream out = atomicFile.startWrite();
        try {
            out.write(bytes);
            atomicFile.finishWrite(out);
        } catch (Exception e) {
            atomicFile.failWrite(out);
            throw new IOException("保存缓存失败", e);
        }
        file.setLastModified(((Number) this.clock.invoke()).longValue());
        File[] cacheFiles = this.cacheDir.listFiles();
        if (cacheFiles == null) {
            cacheFiles = new File[0];
        }
        ArrayList entries = new ArrayList();
        for (File cacheFile : cacheFiles) {
            if (cacheFile.isFile()) {
                String name = cacheFile.getName();
                if (Pattern.compile("[0-9a-f]{64}\\.json").matcher(name).matches()) {
                    entries.add(cacheFile);
                }
            }
        }
        // Files are deleted in FileSorting(3) order until the total fits 1048576 bytes; three 400
        // KiB files total 1200 KiB, the first is removed, 800 KiB remain, and the method returns.
        List sorted = CollectionsKt.sortedWith(entries, new FileSorting(3));
        Iterator it = sorted.iterator();
        long totalSize = 0;
        while (it.hasNext()) {
            totalSize += ((File) it.next()).length();
        }
        Iterator it2 = sorted.iterator();
        while (it2.hasNext()) {
            File cacheFile = (File) it2.next();
            if (totalSize <= 1048576) {
                return;
            }
            long length = cacheFile.length();
            // A file that fails to delete still counts toward the total, and the loop moves to the
            // next one.
            if (cacheFile.delete()) {
                totalSize -= length;
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
