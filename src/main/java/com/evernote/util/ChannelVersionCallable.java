package com.evernote.util;

import android.content.Context;

import com.evernote.Evernote;

import java.util.concurrent.Callable;

/**
 * Reads the channel configuration version saved with the last downloaded channel list (0 when
 * none was saved).
 */
class ChannelVersionCallable implements Callable<Integer> {

    ChannelVersionCallable(ResponseModel responseModel) {
    }

    @Override
    public Integer call() {
        return Evernote.getAppContext().getSharedPreferences("update_channel_info", Context.MODE_PRIVATE)
                .getInt("channel_version_key", 0);
    }
}
