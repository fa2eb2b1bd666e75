/*
 * Logs a debug line when the OEM engine stream completes and has no other effect.
 */
package com.evernote.ui;

class OemEngineDoneRunnable implements io.reactivex.functions.Action {
    @Override
    public void run() throws Exception {
        HomeActivity.log.debug("oemEngineObservable(): done", (Throwable)null);
    }
}
