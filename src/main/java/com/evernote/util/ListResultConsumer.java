/*
 * RxJava consumer that stores a received channel list on its ResponseModel owner, saves it, and
 * tells the owner's callback whether a valid channel exists, or that none is available when the
 * list is null.
 */
package com.evernote.util;

import java.util.List;

class ListResultConsumer implements io.reactivex.functions.Consumer {
    ListResultConsumer(ResponseModel owner, int mode, boolean shouldNotify) {
        this.owner = owner;
        this.mode = mode;
        this.shouldNotify = shouldNotify;
    }

    @Override
    public void accept(Object o) throws Exception {
        List list = (List) o;
        owner.channelList = list;
        int check = mode;
        if(ResponseModel.saveChannelList(owner, list)) {
            // A successful save replaces the given mode with 2 for both the validity check and the
            // update-URL check.
            check = 2;
        }
        if(owner.callback != null) {
            if(owner.channelList != null) {
                owner.callback.onResult(ResponseModel.hasValidChannel(owner, check));
            } else {
                owner.callback.onUnavailable();
            }
        }
        if(!shouldNotify) {
            owner.checkUpdateUrl(check);
        }
    }

    final ResponseModel owner;
    final int mode;
    final boolean shouldNotify;
}
