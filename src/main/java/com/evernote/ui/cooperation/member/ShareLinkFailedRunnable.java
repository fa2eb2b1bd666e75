/*
 * Runs on the UI thread after a failed link request: it shows the failure toast, then removes all
 * dialogs, including the link progress dialog.
 */
package com.evernote.ui.cooperation.member;

import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

class ShareLinkFailedRunnable implements Runnable {
    final ShareLinkCallback callback;

    ShareLinkFailedRunnable(ShareLinkCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ToastUtils.showShortMessage(R.string.profile_get_link_failed);
        callback.fragment.betterRemoveAllDialogs();
    }
}
