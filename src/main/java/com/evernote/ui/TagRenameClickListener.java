/*
 * Confirms a tag rename. It reads the trimmed name, dismisses the dialog, and then, if the
 * fragment is still attached and the tag view isn't visible, logs a tracking event and queues a
 * RENAME_TAG job for EvernoteService. The job carries the tag guid, the new name and the current
 * account.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.AppComponents;

class TagRenameClickListener implements DialogInterface.OnClickListener {

    final EditText text;

    final EvernoteFragment fragment;

    final TextView tagView;

    final EvernoteFragmentActivity activity;

    final String tagGuid;

    TagRenameClickListener(EditText text, EvernoteFragment fragment, TextView tagView, EvernoteFragmentActivity activity, String tagGuid) {
        this.text = text;
        this.fragment = fragment;
        this.tagView = tagView;
        this.activity = activity;
        this.tagGuid = tagGuid;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The name is read before the dismiss and is trimmed, so surrounding spaces never reach
        // the service. An empty result is still sent.
        String tagName = this.text.getText().toString().trim();
        // The dialog closes even when the rename is skipped below.
        dialog.dismiss();
        if (this.fragment != null && this.fragment.isAttachedToActivity() && this.tagView.getVisibility() != View.VISIBLE) {
            Tracker.trackSimpleEvent("tag-edited", "tag_menu", "tag_renamed");
            Intent renameTag = new Intent("com.obnevio.action.RENAME_TAG", null, this.activity, EvernoteService.class);
            renameTag.putExtra("tag_guid", this.tagGuid);
            renameTag.putExtra("tag_name", tagName);
            AppComponents.accountManager().putAccountInIntent(renameTag, this.activity.getAccount());
            // The rename runs in the background service, and nothing here waits for it.
            EvernoteJobIntentService.enqueueWork(EvernoteService.class, renameTag);
        }
    }
}
