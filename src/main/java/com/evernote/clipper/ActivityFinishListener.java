/*
 * Click listener that finishes the given ClipperEducationDialogActivity on any click of the view
 * it is attached to.
 */
package com.evernote.clipper;

import android.view.View;

class ActivityFinishListener implements View.OnClickListener {

    final ClipperEducationDialogActivity activity;

    ActivityFinishListener(ClipperEducationDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
