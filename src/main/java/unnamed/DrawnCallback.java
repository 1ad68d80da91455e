package unnamed;

import android.app.Activity;
import android.view.ViewTreeObserver;

/**
 * Reports the activity fully drawn after its first draw. It listens for draws, posts itself on a
 * draw, and when it runs it reports and stops listening.
 */
public final class DrawnCallback implements Runnable, ViewTreeObserver.OnDrawListener {
    public final Activity activity;

    public DrawnCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDraw() {
        this.activity.getWindow().getDecorView().post(this);
    }

    @Override
    public final void run() {
        this.activity.reportFullyDrawn();
        // A draw listener cannot remove itself inside onDraw, hence the post.
        this.activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
    }
}
