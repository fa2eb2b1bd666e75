/*
 * Logs an OEM engine stream error and tracks which timeout it hit, judged from the splash state
 * holder. Either no answer arrived on whether messages exist, or messages were reported but not
 * received. It returns true for every error.
 */
package com.evernote.ui;

import com.evernote.client.tracker.Tracker;
import com.evernote.engine.oem.OemEngine;

import java.util.Objects;

class OemEngineErrorPredicate implements io.reactivex.functions.Predicate {
    final HomeActivity.SplashState holder;

    OemEngineErrorPredicate(HomeActivity.SplashState holder) {
        this.holder = holder;
    }

    @Override
    public boolean test(Object value) throws Exception {
        Throwable error = (Throwable)value;
        HomeActivity.log.error("oemEngineObservable(): error", error);
        // A null adsReady means the availability check never answered, so a check timeout is
        // tracked.
        if (this.holder.adsReady == null) {
            HomeActivity.log.debug("createTasksBlockingLaunch/run - OEMEngine - after delay mHasMessagesReturnValue is null", (Throwable)null);
            OemEngine engine = OemEngine.getInstance();
            Objects.requireNonNull(engine);
            Tracker.trackEvent("app_communication", "and_oem_preload", "check_message_timeout");
        }

        // adsReady true with launchReady still null means messages were reported but not
        // delivered. This condition and the one above cannot both hold, so at most one event is
        // tracked per error.
        if (this.holder.adsReady != null && this.holder.adsReady && this.holder.launchReady == null) {
            HomeActivity.log.debug("createTasksBlockingLaunch/run - OEMEngine - after delay we were told we had messages but did not get the messages in time", (Throwable)null);
            OemEngine engine = OemEngine.getInstance();
            Objects.requireNonNull(engine);
            Tracker.trackEvent("app_communication", "and_oem_preload", "get_message_timeout");
        }

        return true;
    }
}
