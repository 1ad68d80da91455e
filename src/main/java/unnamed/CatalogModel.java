/*
 * Model behind the catalog screen. Its constructor starts the catalog load, which runs as a
 * SuspendingTask; each fetch runs on the single background executor and its result is posted back
 * to the main thread. The final result or error is rendered to text. That text is kept so a later
 * attach shows it, and it is pushed to the attached TextView if there is one. clear() detaches the
 * view and shuts the executor down, and once cleared is set no posted result is delivered.
 */
package unnamed;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import okhttp3.OkHttpClient;

/**
 * The catalog screen's model. It owns the catalog cache, runs the catalog load on creation and
 * keeps the text that the load brings for whichever activity shows it. clear() stops the load.
 */
public final class CatalogModel extends AppBoundObject {
    public static final String KEY = "catalog";
    public final DiskJsonCache cache;
    /**
     * A single thread, so the model-list fetch and each version fetch run one at a time, in order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read by ResumeToken on the main thread, where clear() also sets it, to drop results that
     * arrive late.
     */
    public boolean cleared;
    /**
     * Starts empty, which the test's screenText helper treats as "not loaded yet".
     */
    public String text = "";
    public TextView screen;

    public CatalogModel(Application application, CatalogSource source) {
        super(application);
        this.cache = new DiskJsonCache(new File(application.getCacheDir(), "catalog"), new ModelApi(source, new OkHttpClient()));
        // execute always suspends at its first fetch, so its return value is discarded and the
        // outcome arrives only through resumeWith.
        new SuspendingTask(this).execute(this.cache, false, new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                // A failed fetch comes wrapped as a Result.Failure; unwrapping it lets render tell
                // an error (a Throwable) apart from the list of results.
                show(render(result instanceof Result.Failure ? ((Result.Failure) result).exception : result));
            }
        });
    }

    /** Shows the model's text on screen, now and whenever it changes. */
    public final void attach(TextView screen) {
        this.screen = screen;
        screen.setText(this.text);
    }

    public final void show(String text) {
        this.text = text;
        if (this.screen != null) {
            this.screen.setText(text);
        }
    }

    @Override
    public final void clear() {
        // shutdownNow also interrupts a fetch that is running.
        this.cleared = true;
        // Drops the view so a finished load no longer writes into a destroyed activity's screen.
        this.screen = null;
        this.executor.shutdownNow();
    }

    /** Each model with its version codes, then the first warning; or the error's text. */
    public static String render(Object result) {
        // A null message falls back to toString(); for example an IOException("HTTP 500") renders
        // as the failure prefix followed by "HTTP 500".
        if (result instanceof Throwable) {
            Throwable error = (Throwable) result;
            return "加载失败：" + (error.getMessage() != null ? error.getMessage() : error.toString());
        }
        List<CacheResult> shown = (List<CacheResult>) result;
        StringBuilder sb = new StringBuilder();
        String warning = null;
        for (int i = 0; i < shown.size(); i++) {
            CacheResult part = shown.get(i);
            // Keeps the first non-null warning in list order, starting with the model list's own.
            if (warning == null) {
                warning = part.warning;
            }
            // Entry 0 is the model list, so entry i holds the versions of model i-1; with models
            // [G1, G2] and versions [20110, 20111] and [20112] the text is "G1: 20110 20111\nG2:
            // 20112\n".
            if (i > 0) {
                sb.append(shown.get(0).items.get(i - 1)).append(':');
                for (Object version : part.items) {
                    sb.append(' ').append(((ApkExpectation) version).versionCode);
                }
                sb.append('\n');
            }
        }
        return warning == null ? sb.toString() : sb.append(warning).toString();
    }
}
