package com.evernote.ui;

/**
 * Completion callback of the OEM engine stream. It only logs.
 */
class OemEngineDoneRunnable implements xn.a_2 {
    @Override
    public void run() throws Exception {
        HomeActivity.log.debug("oemEngineObservable(): done", (Throwable)null);
    }
}
