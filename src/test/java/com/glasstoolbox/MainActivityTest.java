/*
 * Robolectric tests that start MainActivity against a local MockWebServer and read the screen's
 * text. One test serves a two-model catalog and checks the rendered lines. One answers 500 and
 * checks the error text. The last recreates the activity, checks that the same model and draw
 * listener carry over, then finishes and destroys it and expects the model, store, context holder
 * and draw listener all to be cleared.
 */
package com.glasstoolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.util.List;

import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ApkExpectation;
import unnamed.CatalogJson;
import unnamed.CatalogModel;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Each test starts it itself, either through serveCatalog or after enqueueing a response.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() {
        this.server.close();
    }

    /** Idles the main looper until the screen shows text, and returns it. */
    static String screenText(MainActivity activity) throws InterruptedException {
        // The TextView is the only child of the content frame, as MainActivity sets it with
        // setContentView.
        TextView screen = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Results are posted to the main looper, which Robolectric runs only when idled, so the
        // loop sleeps and idles up to 1000 times, about ten seconds; it returns an empty string if
        // nothing arrives.
        for (int i = 0; i < 1000 && screen.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen.getText().toString();
    }

    private ActivityController<MainActivity> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_CATALOG_URL, this.server.url("/").toString());
        // setup() drives the activity through create, start and resume, so the load has begun when
        // this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private void serveCatalog() throws Exception {
        this.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // "/models" gets the names G1 and G2; any other path gets the versions of G1 if it
                // contains "G1", otherwise G2's single version.
                String path = request.getUrl().encodedPath();
                String body = path.equals("/models") ? CatalogJson.INSTANCE.modelJson(List.of("G1", "G2"))
                        : CatalogJson.INSTANCE.versionJson(path.contains("G1") ? List.of(version(20110), version(20111)) : List.of(version(20112)));
                return new MockResponse.Builder().body(body).build();
            }
        });
        this.server.start();
    }

    private static ApkExpectation version(long versionCode) {
        // Size and digest are fixed; only the version code shows on screen.
        return new ApkExpectation(versionCode, 4, "ab".repeat(32));
    }

    @Test
    public void startShowsEachModelWithItsVersions() throws Exception {
        serveCatalog();
        // The model list comes first, then one line per model in list order, with version codes
        // joined by spaces and no warning appended.
        assertEquals("G1: 20110 20111\nG2: 20112\n", screenText(start().get()));
    }

    @Test
    public void failedLoadWithNothingCachedShowsTheError() throws Exception {
        // Only one response is enqueued, so the first fetch, the model list, fails with
        // IOException "HTTP 500" and no version fetch follows.
        this.server.enqueue(new MockResponse.Builder().code(500).build());
        this.server.start();
        assertEquals("加载失败：HTTP 500", screenText(start().get()));
    }

    @Test
    public void recreateKeepsTheModelAndFinishClearsIt() throws Exception {
        serveCatalog();
        ActivityController<MainActivity> controller = start();
        CatalogModel model = (CatalogModel) controller.get().getModelStore().models.get(CatalogModel.KEY);
        // recreate() hands the retained ModelStore to a new instance, which reuses the model
        // instead of loading again.
        controller.recreate();
        MainActivity activity = controller.get();
        assertSame(model, activity.getModelStore().models.get(CatalogModel.KEY));
        // Read through the new activity's own TextView, filled by attach from the model's kept
        // text or by the pending result.
        assertEquals("G1: 20110 20111\nG2: 20112\n", screenText(activity));
        assertFalse(model.cleared);
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        // Read through reflection from a private field; the list is kept so that the same list can
        // be checked after destroy.
        List<?> drawListeners = ReflectionHelpers.getField(observer, "mOnDrawListeners");
        assertTrue(drawListeners.contains(activity.drawnCallback));
        // finish() makes the later destroy final rather than a configuration change, which is what
        // the clearing asserted below depends on.
        activity.finish();
        controller.pause().stop().destroy();
        assertTrue(model.cleared);
        assertTrue(activity.getModelStore().models.isEmpty());
        assertNull(activity.contextHolder.context);
        assertFalse(drawListeners.contains(activity.drawnCallback));
    }
}
