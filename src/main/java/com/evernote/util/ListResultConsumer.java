package com.evernote.util;

import java.util.List;

class ListResultConsumer implements xn.f_2 {
    ListResultConsumer(UpdateChecker owner, int mode, boolean shouldNotify) {
        this.owner = owner;
        this.mode = mode;
        this.shouldNotify = shouldNotify;
    }

    /**
     * A successful save forces mode 2 for both the callback check and the URL check. The callback
     * gets onFailure only when the list is null.
     */
    @Override
    public void accept(Object o) throws Exception {
        List list = (List) o;
        owner.channelList = list;
        int check = mode;
        if(UpdateChecker.saveChannelList(owner, list)) {
            check = 2;
        }
        if(owner.callback != null) {
            if(owner.channelList != null) {
                owner.callback.onResult(UpdateChecker.hasValidChannel(owner, check));
            } else {
                owner.callback.onFailure();
            }
        }
        // The update URL is checked only when shouldNotify is false.
        if(!shouldNotify) {
            owner.checkUpdateUrl(check);
        }
    }

    final UpdateChecker owner;
    final int mode;
    final boolean shouldNotify;
}
