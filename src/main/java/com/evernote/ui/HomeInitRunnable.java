package com.evernote.ui;

/**
 * Waits on the splash lock until the ads flow is done, then routes on the UI thread. The wait
 * blocks this thread until then.
 */
class HomeInitRunnable implements Runnable {

    final HomeActivity activity;

    HomeInitRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Object lock = HomeActivity.splashLock;
        synchronized (lock) {
            try {
                // The flow may have finished before this thread took the lock; its notify is gone.
                while (!this.activity.adsFlowDone) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HomeActivity.proceedToHome(HomeInitRunnable.this.activity);
                }
            });
        }
    }
}
