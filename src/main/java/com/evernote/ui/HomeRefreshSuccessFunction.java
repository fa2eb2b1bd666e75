package com.evernote.ui;

import io.reactivex.functions.Function;

/**
 * Records that the engine refresh succeeded, so the launch knows the messages are ready.
 */
class HomeRefreshSuccessFunction implements Function<Boolean, Boolean> {
    final HomeActivity.SplashState holder;

    HomeRefreshSuccessFunction(HomeActivity.SplashState holder) {
        this.holder = holder;
    }

    @Override
    public Boolean apply(Boolean refreshed) throws Exception {
        holder.launchReady = refreshed;
        HomeActivity.log.debug("oemEngineObservable(): refresh done, launchReady = " + refreshed, null);
        return refreshed;
    }
}
