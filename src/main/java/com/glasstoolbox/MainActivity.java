/*
 * Builds the catalog screen. It keeps one ModelStore across configuration changes, creates the
 * CatalogModel only when the store has none, and attaches it to a plain TextView that the model
 * fills once its load ends. Two lifecycle observers are registered in onCreate and get each stop
 * and destroy event through dispatch. A draw listener is added so that the first frame can be
 * reported as fully drawn.
 */
package com.glasstoolbox;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityLifecycleObserver;
import unnamed.CatalogModel;
import unnamed.CatalogSource;
import unnamed.ContextHolder;
import unnamed.DrawnCallback;
import unnamed.LifecycleCallback;
import unnamed.LifecycleEvent;
import unnamed.LifecycleSource;
import unnamed.ModelStore;

/**
 * The app's start: the catalog screen. The catalog server's base URL comes from the launching
 * Intent's extra EXTRA_CATALOG_URL.
 */
public final class MainActivity extends Activity implements LifecycleSource {
    /**
     * The launching Intent's extra key; without it the model falls back to a loopback URL on port
     * 8080.
     */
    public static final String EXTRA_CATALOG_URL = "catalogUrl";
    /**
     * Set to this activity in every onCreate, a recreated one included.
     */
    public final ContextHolder contextHolder = new ContextHolder();
    /**
     * Public so that the test can check that it is attached to, and later removed from, the decor
     * view's draw listeners.
     */
    public final DrawnCallback drawnCallback = new DrawnCallback(this);
    /**
     * Filled in onCreate and run in insertion order by dispatch.
     */
    private final List<LifecycleCallback> lifecycleCallbacks = new ArrayList<>();
    /**
     * Set in onCreate, so it is null before onCreate runs.
     */
    private ModelStore modelStore;

    public ModelStore getModelStore() {
        return this.modelStore;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.contextHolder.context = this;
        // A recreated activity takes over the models of the one it replaces.
        this.modelStore = (ModelStore) getLastNonConfigurationInstance();
        // Only a first creation, with no earlier instance, makes a new store.
        if (this.modelStore == null) {
            this.modelStore = new ModelStore();
        }
        // Both observers get this activity and differ only in the number passed.
        this.lifecycleCallbacks.add(new ActivityLifecycleObserver(this, 0));
        this.lifecycleCallbacks.add(new ActivityLifecycleObserver(this, 1));
        TextView screen = new TextView(this);
        setContentView(screen);
        // DrawnCallback posts itself on the first draw, then reports and removes itself.
        getWindow().getDecorView().getViewTreeObserver().addOnDrawListener(this.drawnCallback);
        // A store taken over from an earlier instance already holds the model, so its load is not
        // started again.
        CatalogModel model = (CatalogModel) this.modelStore.models.get(CatalogModel.KEY);
        if (model == null) {
            String url = getIntent().getStringExtra(EXTRA_CATALOG_URL);
            // The new model starts its load in its constructor.
            model = new CatalogModel(getApplication(), new CatalogSource("catalog", url != null ? url : "http://127.0.0.1:8080"));
            this.modelStore.models.put(CatalogModel.KEY, model);
        }
        // Shows the model's current text at once, which is empty while the first load is still
        // running.
        model.attach(screen);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands the store to the next instance, which reads it back through
        // getLastNonConfigurationInstance.
        return this.modelStore;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Observers hear of the event only after the platform's own handling.
        dispatch(LifecycleEvent.ON_STOP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dispatch(LifecycleEvent.ON_DESTROY);
    }

    private void dispatch(LifecycleEvent event) {
        for (LifecycleCallback callback : this.lifecycleCallbacks) {
            callback.onStateChanged(this, event);
        }
    }
}
