package com.evernote.util;

import io.reactivex.functions.Function;

/**
 * Maps any failure while loading the channel version to -1.
 */
class ChannelVersionErrorHandler implements Function<Throwable, Integer> {

    ChannelVersionErrorHandler(ResponseModel updateChecker) {
    }

    @Override
    public Integer apply(Throwable throwable) throws Exception {
        // The failure is never looked at; the result is always -1.
        return -1;
    }
}
