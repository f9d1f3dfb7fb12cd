package ch.elverix.nothilfe.mobile.utilities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether one of the app's activities is in the foreground. init registers the lifecycle
 * callbacks once per process; every instance reads the same count of resumed activities.
 */
public class ForegroundCheck implements Application.ActivityLifecycleCallbacks {

    private static ForegroundCheck _callbacks = null;
    private static int _resumed = 0;

    public static synchronized void init(Application application) {
        if (_callbacks == null) {
            _callbacks = new ForegroundCheck();
            application.registerActivityLifecycleCallbacks(_callbacks);
        }
    }

    public boolean isForeground() {
        return _resumed > 0;
    }

    public boolean isBackground() {
        return !isForeground();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        _resumed++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (_resumed > 0) _resumed--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
