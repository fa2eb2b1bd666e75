package com.evernote.ui.helper;

import android.app.Activity;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import logging.Logger2;

/**
 * An async task tied to the screen that starts it: it knows the activity (weakly) and can tell
 * whether that activity is still there to show the result.
 */
public abstract class EvernoteAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected static final Logger2 LOGGER = Logger2.forClass(EvernoteAsyncTask.class);

    private final WeakReference<Activity> activityRef;

    public EvernoteAsyncTask(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    protected Activity getActivity() {
        return activityRef.get();
    }

    /** True while the activity exists and is not finishing. */
    protected boolean isActivityAlive() {
        Activity activity = activityRef.get();
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
