/*
 * Finishes the given claim-contact activity whenever the dialog it listens to is cancelled, so
 * cancelling ends the screen.
 */
package com.evernote.ui.landing;

import android.content.DialogInterface;

class ClaimContactCancelListener implements DialogInterface.OnCancelListener {
    final ClaimContactActivity activity;

    ClaimContactCancelListener(ClaimContactActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }
}
