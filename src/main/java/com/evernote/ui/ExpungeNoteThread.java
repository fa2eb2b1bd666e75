/*
 * Counts the account's notes off the UI thread, then shows the expunge confirmation dialog with
 * that count on the UI thread if the fragment is still attached.
 */
package com.evernote.ui;

import com.evernote.client.BaseAccount;

import java.util.List;

class ExpungeNoteThread extends Thread {
    final BaseAccount account;
    final EvernoteFragment fragment;
    final List guids;
    final boolean forceExpunge;

    ExpungeNoteThread(BaseAccount baseaccount, EvernoteFragment evernotefragment, List list, boolean flag) {
        account = baseaccount;
        fragment = evernotefragment;
        guids = list;
        forceExpunge = flag;
    }

    @Override
    public void run() {
        final int i = account.notes().getNoteCount(false);
        // This check runs after the count, so a fragment that detached during counting gets no
        // dialog and no fragment-manager call.
        if (!fragment.isAttachedToActivity()) {
            return;
        }
        fragment.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NoteListDialogHelper.ExpungeNoteDialogFragment.newInstance(i, true, guids, forceExpunge).show(fragment.getChildFragmentManager(), "ExpungeNoteDialogFragment");
            }
        });
    }
}
