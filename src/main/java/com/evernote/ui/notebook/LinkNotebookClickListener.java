/*
 * Handles a tap that adds a shared notebook to the user's list. It records a tracking event and
 * clears the pending link action. When the offline-notebook feature is on for the account, it
 * shows a dialog whose done button and cancel are handled by OfflineChoiceClickListener and
 * OfflineChoiceCancelListener. Otherwise it links right away with SharingLevel.META.
 */
package com.evernote.ui.notebook;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.evernote.client.LinkedNotebookInfo;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.AppComponents;
import com.evernote.util.FeatureFlags;
import com.obnevio.evertask.R;

import app.model.enums.SharingLevel;

class LinkNotebookClickListener implements View.OnClickListener {

    /**
     * Package-private so the two offline-choice listeners can read the fragment and notebook when
     * the user answers the dialog.
     */
    final NotebookFragment fragment;
    final LinkedNotebookInfo linkedNotebookInfo;

    LinkNotebookClickListener(NotebookFragment fragment, LinkedNotebookInfo linkedNotebookInfo) {
        this.fragment = fragment;
        this.linkedNotebookInfo = linkedNotebookInfo;
    }

    @Override
    public void onClick(View v) {
        Tracker.trackEvent("shared_notebook", "recipient", " add_to list", 0L);
        fragment.clearLinkAction("ACTION_LINK_NOTEBOOK");
        if (AppComponents.features().isEnabled(FeatureFlags.Feature.OFFLINE_NOTEBOOK, fragment.getAccount())) {
            Tracker.trackPageView("/setOfflineSharedNotebook");
            View content = fragment.mActivity.getLayoutInflater().inflate(
                    R.layout.offline_notebook_dialog, null);
            Dialog dialog = new Dialog(fragment.mActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(content);
            // The checkbox is found by the appcompat library's "checkbox" id, so the
            // offline_notebook_dialog layout must use that id.
            CheckBox checkbox = (CheckBox) content.findViewById(androidx.appcompat.R.id.checkbox);
            Button doneBtn = (Button) content.findViewById(R.id.done);
            doneBtn.setOnClickListener(new OfflineChoiceClickListener(this, checkbox, dialog));
            dialog.setOnCancelListener(new OfflineChoiceCancelListener(this));
            dialog.show();
        } else {
            fragment.linkSharedNotebook(linkedNotebookInfo, SharingLevel.META);
        }

        // Runs on both branches, right after dialog.show() returns, so in the feature-on case it
        // happens before the user has chosen.
        fragment.removeDialog(90);
        fragment.pendingIntent3 = null;
    }
}
