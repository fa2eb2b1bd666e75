package com.evernote.util;

import io.reactivex.functions.Consumer;

/**
 * The channel list could not be downloaded: the result of the check is unknown.
 */
class ChannelListErrorConsumer implements Consumer<Throwable> {
    private final ResponseModel owner;

    ChannelListErrorConsumer(ResponseModel responseModel) {
        this.owner = responseModel;
    }

    @Override
    public void accept(Throwable throwable) {
        ResponseModel.logger.warn("channel list download failed: " + throwable, null);
        if (owner.callback != null) {
            owner.callback.onUnavailable();
        }
    }
}
