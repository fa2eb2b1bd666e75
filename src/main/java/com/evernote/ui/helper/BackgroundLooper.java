package com.evernote.ui.helper;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

/**
 * One background thread is shared by every ThumbnailLoader. It is created on first use and never
 * stopped.
 */
public class BackgroundLooper {

    // looper of the shared background thread
    private static Looper looper;

    /**
     * Lazily starts a background HandlerThread and returns its looper.
     *
     * @return the background looper for use in the Handler.
     */
    public synchronized static Looper getLooper() {
        if (looper == null) {
        // Background priority keeps thumbnail work from competing with the UI thread.
        HandlerThread thread = new HandlerThread(BackgroundLooper.class.getName(), Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        looper = thread.getLooper();
        }

        return looper;
    }
}
