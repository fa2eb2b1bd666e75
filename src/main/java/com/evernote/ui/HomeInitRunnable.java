package com.evernote.ui;

/**
 * Waits on the splash lock, then routes on the UI thread. The wait blocks this thread until some
 * notify happens.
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
                lock.wait();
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
