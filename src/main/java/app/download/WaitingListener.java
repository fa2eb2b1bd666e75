/*
 * Wakes a thread blocked on a DefaultDownloadManager.Waiter. On completion it holds the waiter's
 * monitor while it records done, the byte count and an exception for any reason other than 20,
 * then calls notifyAll. The manager argument is not kept.
 */
package app.download;

import android.net.Uri;

class WaitingListener implements DownloadListener2 {
    final DefaultDownloadManager.Waiter waiter;

    WaitingListener(DefaultDownloadManager manager, DefaultDownloadManager.Waiter w) {
        this.waiter = w;
    }

    @Override
    public void onComplete(Uri uri, int reason, Object callback, long readLen, Object[] results) {
        Exception exception = null;
        try {
            if (reason != 20 /* SUCCESS */) {
                exception = new Exception("resource " + uri + " download failed, reason = " + reason);
            }
        } catch (Exception e) {
            exception = e;
        } finally {
            synchronized (waiter) {
                waiter.done = true;
                waiter.error = exception;
                waiter.length = readLen;
                waiter.notifyAll();
            }
        }
    }
}
