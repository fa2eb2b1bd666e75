/*
 * Handles the unpublish response. On success it posts the caller's runnable, if there is one, to
 * the unpublish button, so it runs on the UI thread; a failure does nothing.
 */
package com.obnevio.discoveryinxiang.ui.item;

import httpcallback.JsonCallback;

class UnpublishCallback extends JsonCallback {
    final UnpublishClickListener listener;

    UnpublishCallback(UnpublishClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(int code, String response) {
        if (null != listener.runnable) {
            listener.holder.unpublishButton.post(listener.runnable);
        }
    }

    @Override
    public void onFailure(int code, String response) {
    }
}
