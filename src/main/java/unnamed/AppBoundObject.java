/*
 * A ScopedModel that keeps the Application it was given for subclasses.
 */
package unnamed;

import android.app.Application;

public abstract class AppBoundObject extends ScopedModel {
    public final Application application;

    public AppBoundObject(Application application) {
        this.application = application;
    }
}
