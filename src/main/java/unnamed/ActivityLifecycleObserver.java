/*
 * Reacts to lifecycle events for one activity, with type choosing the behaviour: type 0 acts on
 * stop, and every other type acts on destroy. On stop it drops pending input events on the
 * window's existing decor view. On destroy it drops the held context and clears stored models
 * unless the activity is being recreated for a configuration change. It also detaches the drawn
 * callback from the decor view.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import com.glasstoolbox.MainActivity;

import java.util.LinkedHashMap;

public final class ActivityLifecycleObserver implements LifecycleCallback {
    public final int type;
    public final MainActivity activity;

    public ActivityLifecycleObserver(MainActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onStateChanged(LifecycleSource source, LifecycleEvent event) {
        switch (this.type) {
            case 0:
                if (event == LifecycleEvent.ON_STOP) {
                    Window window = this.activity.getWindow();
                    if (window != null) {
                        // peekDecorView returns null rather than creating a decor view that was
                        // never built, so a window without one is skipped.
                        View decorView = window.peekDecorView();
                        if (decorView != null) {
                            decorView.cancelPendingInputEvents();
                        }
                    }
                }
                break;
            default:
                if (event == LifecycleEvent.ON_DESTROY) {
                    this.activity.contextHolder.context = null;
                    // Models survive a configuration change; otherwise each is cleared before the
                    // map itself is emptied.
                    if (!this.activity.isChangingConfigurations()) {
                        LinkedHashMap<String, ScopedModel> models = this.activity.getModelStore().models;
                        for (ScopedModel model : models.values()) {
                            model.clear();
                        }
                        models.clear();
                    }
                    DrawnCallback drawnCallback = this.activity.drawnCallback;
                    Activity owner = drawnCallback.activity;
                    owner.getWindow().getDecorView().removeCallbacks(drawnCallback);
                    owner.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(drawnCallback);
                }
                break;
        }
    }
}
