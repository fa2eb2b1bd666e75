package visibility;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Tracks which activity is on screen, to tell whether the app is visible. Register it with
 * Application.registerActivityLifecycleCallbacks.
 */
public class AppVisibility implements Application.ActivityLifecycleCallbacks {

    private int startedCount;
    private WeakReference<Activity> resumed = new WeakReference<>(null);
    private WeakReference<Activity> top = new WeakReference<>(null);

    // ----------------------------- state -----------------------------

    /** True while at least one activity of the app is started. */
    public synchronized boolean isAppVisible() {
        return startedCount > 0;
    }

    public boolean isVisible() {
        return isAppVisible();
    }

    public boolean isForeground() {
        return isAppVisible();
    }

    /** The resumed activity, or null when none is. */
    public synchronized Activity getCurrentActivity() {
        return resumed.get();
    }

    public Activity currentActivity() {
        return getCurrentActivity();
    }

    public Activity getActivityOnScreen() {
        return getCurrentActivity();
    }

    public Activity getVisibleActivity() {
        return getCurrentActivity();
    }

    /** The activity started last, even when it is paused behind a dialog. */
    public synchronized Activity getTopActivity() {
        Activity activity = top.get();
        return activity != null ? activity : resumed.get();
    }

    /** The activity on screen as a context, or null when the app is in the background. */
    public Context getCurrentContext() {
        return getTopActivity();
    }

    /** The activity that stands for the app's visible state (the one on top), or null. */
    public Activity getVisibilityState() {
        return getTopActivity();
    }

    // ----------------------------- callbacks -----------------------------

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        startedCount++;
        top = new WeakReference<>(activity);
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        resumed = new WeakReference<>(activity);
        top = new WeakReference<>(activity);
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        if (resumed.get() == activity) {
            resumed = new WeakReference<>(null);
        }
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
        }
        if (top.get() == activity) {
            top = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
