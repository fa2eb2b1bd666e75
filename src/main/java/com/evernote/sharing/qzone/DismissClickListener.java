/*
 * Sets the presenter's cancelled flag, then dismisses the presenter's dialog when the view is
 * clicked.
 */
package com.evernote.sharing.qzone;

import android.view.View;

class DismissClickListener implements android.view.View.OnClickListener {

    private final QzonePresenter presenter;

    DismissClickListener(QzonePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view) {
        this.presenter.cancelled = true;
        this.presenter.dialog.dismiss();
    }
}
