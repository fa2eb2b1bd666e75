/*
 * Upsell tap handler in the notebook dialog: it opens the tier carousel at the PLUS level with the
 * offline feature highlighted, using the dialog's account and activity.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.auth.ServiceLevel;

class NotebookCreationClickListener implements View.OnClickListener {
    final NotebookDialog holder;

    NotebookCreationClickListener(NotebookDialog notebookdialog) {
        holder = notebookdialog;
    }

    @Override
    public void onClick(View view) {
        // Does nothing when the dialog has no activity, because both the intent and startActivity
        // need one.
        if (holder.activity != null) {
            Activity activity = holder.activity;
            Intent intent = TierCarouselActivity.createIntent(holder.account, holder.activity, true, ServiceLevel.PLUS, "rglr_notebook_creation_dialog_DRDNOTE-24611_plus");
            TierCarouselActivity.addHighlightedFeatureToIntent(intent, "OFFLINE");
            activity.startActivity(intent);
        }
    }
}
