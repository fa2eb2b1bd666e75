/*
 * On click, passes the builder's currently selected permission code to the presenter's
 * onShareConfirmed. The builder's listener must be a QzonePresenter.
 */
package com.evernote.sharing.qzone;

import android.view.View;

class ShareTypeClickListener implements android.view.View.OnClickListener {

    private final YXQzoneDialogBuilder builder;

    ShareTypeClickListener(YXQzoneDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View view) {
        QzoneListener delegate = this.builder.listener;
        int shareType = this.builder.permission;
        ((QzonePresenter) delegate).onShareConfirmed(shareType);
    }
}
