/*
 * Turns a tap on a note into a result for the calling activity instead of opening the note.
 * openNoteAt picks a path from the content class in adapter column 16. Daltetro notes with an app
 * helper go to a DaltetroNotePickTask, and background-pick notes go to a PickerResultRunnable on a
 * new thread. Any other note is returned at once with its note and notebook GUIDs, or gets error
 * dialog 2125 when adapter column 7 is zero or less. A sync is requested when the fragment is
 * first created.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.client.SyncService;
import com.obnevio.evertask.R;
import content.ContentClass;
import contentclass.ContentClassAppHelper;
import logging.Logger2;
import util.ApiHelpers;

/**
 * Picker variant of the note list: tapping a note returns it to the calling activity as a result
 * instead of opening it, with special handling for Daltetro and background-pick content classes.
 */
public class NoteListPickerFragment extends NoteListFragment {

    protected static final Logger2 LOGGER = Logger2.getLogger(NoteListPickerFragment.class);

    @Override
    public Dialog buildDialog(int i) {
        // Dialog 2125 is the one openNoteAt shows for a note that cannot be picked; every other id
        // goes to the parent.
        if (i != 2125) {
            return super.buildDialog(i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.error);
        builder.setMessage(R.string.pick_note_error_msg);
        builder.setPositiveButton(17039370, (DialogInterface.OnClickListener) null);
        return builder.create();
    }

    @Override
    protected void openNoteAt(int i, View view, boolean z) {
        // Negative positions and calls with z set use the parent's normal open behaviour.
        if (i < 0 || z) {
            super.openNoteAt(i, view, z);
            return;
        }
        ContentClass contentClass = ContentClass.fromString(this.noteListAdapter.getString(i, 16));
        boolean equals = ContentClass.DALTETRO.equals(contentClass);
        boolean hasNotebook = false;
        // Daltetro notes need their image resources resolved on a background task before the result
        // can be returned; without an app helper the note just opens normally.
        if (equals) {
            ContentClassAppHelper contentClassAppHelper = contentClass.getAppHelper();
            if (contentClassAppHelper != null) {
                // Both background paths call this before starting their work.
                updateWindowFocus(true);
                String noteGuid = this.noteListAdapter.getString(i, 0);
                String notebookGuid = this.noteListAdapter.getNotebookGuid(i);
                BaseAccount currentAccount = getAccount();
                DaltetroNotePickTask task = new DaltetroNotePickTask(this, mActivity, currentAccount);
                // The layout matches what DaltetroNotePickTask reads: 0 is the note GUID, 1 says
                // whether a notebook GUID was found, 2 is the app helper.
                Object[] args = new Object[3];
                args[0] = noteGuid;
                if (notebookGuid != null) {
                    hasNotebook = true;
                }
                args[1] = Boolean.valueOf(hasNotebook);
                args[2] = contentClassAppHelper;
                task.execute(args);
                return;
            }
            // Without a helper the Daltetro note cannot be handed back, so it opens like any other
            // note.
            LOGGER.warn("ContentClassAppHelper is null, contentClass " + contentClass, null);
            super.openNoteAt(i, view, z);
        } else if (ContentClass.BACKGROUND_PICK.equals(contentClass)) {
            updateWindowFocus(true);
            new Thread(new PickerResultRunnable(this, i)).start();
        } else {
            // A count of zero or less in column 7 blocks the pick; the dialog is shown and the
            // activity stays open.
            if (this.noteListAdapter.getInt(i, 7) <= 0) {
                betterShowDialog(2125);
                return;
            }
            String noteGuid = this.noteListAdapter.getString(i, 0);
            String notebookGuid = this.noteListAdapter.getNotebookGuid(i);
            Intent intent = new Intent();
            // Empty GUIDs are left out, so the caller can get an intent with neither extra.
            if (!TextUtils.isEmpty(noteGuid)) {
                intent.putExtra("NOTE_GUID", noteGuid);
            }
            if (!TextUtils.isEmpty(notebookGuid)) {
                intent.putExtra("NOTEBOOK_GUID", notebookGuid);
            }
            // -1 is RESULT_OK; finishing returns the intent to the caller.
            mActivity.setResult(-1, intent);
            mActivity.finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A null bundle means first creation, so a restored fragment does not request the sync
        // again.
        if (bundle == null) {
            SyncService.requestSync(Evernote.getAppContext(), null, ApiHelpers.newBuilderWith("Sync notes for picker intent, ").append(getClass().getName()).toString());
        }
    }

    @Override // com.evernote.ui.NoteListFragment
    public int getMenuResId() {
        return R.menu.picker_notelist_activity;
    }
}
