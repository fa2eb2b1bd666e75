/*
 * On click, opens the note with the given guid, then finishes the held fragment's activity.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;
import android.content.Intent;

import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;

import navigation.ActivityIntents;

class OpenNoteClickListener implements DialogInterface.OnClickListener {
    final CeNoteFragment fragment;
    final String guid;

    OpenNoteClickListener(CeNoteFragment CeNoteFragment, String guid) {
        this.fragment = CeNoteFragment;
        this.guid = guid;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final BaseAccount account = AppComponents.accountManager().getAccount();
        Intent intent = account.notes().getViewNoteIntent(guid, true, false);
        // When the account gives no view intent, a VIEW_NOTE intent is built for the router
        // activity, with the guid under "note_guid" and FLAG_ACTIVITY_CLEAR_TOP set.
        if (intent == null) {
            intent = new Intent("com.obnevio.action.VIEW_NOTE");
            intent.setClass(fragment.getContext(), ActivityIntents.ActivityRouter.getActivityClass());
            intent.putExtra("note_guid", guid);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        fragment.startActivity(intent);
        // The activity finishes only after startActivity, so the new screen has already been
        // requested.
        fragment.finishActivity();
    }
}
