/*
 * Two-action card callback for the note list: action 0 shows yes and starts a reminder
 * subscription for the business notebook, action 1 shows no. Either action, when the activity
 * exists and the account is valid, records the notebook as dismissed; the card is then hidden.
 */
package com.evernote.ui;

import app.model.enums.NotificationMode;

import com.evernote.messages.Card;
import com.obnevio.evertask.R;

class NoteListActionCallback implements Card.CardAction {
    final NoteListFragment fragment;

    NoteListActionCallback(NoteListFragment NoteListFragment) {
        this.fragment = NoteListFragment;
    }

    @Override
    public int size() {
        return 2;
    }

    @Override
    public String getActionText(int index) {
        switch (index) {
            case 0:
                return fragment.mActivity.getString(R.string.yes);
            case 1:
                return fragment.mActivity.getString(R.string.no);
            default:
                // Indexes other than 0 and 1 get null text.
                return null;
        }
    }

    @Override
    public boolean performAction(int index) {
        BetterFragment host = this.fragment;
        if (host.mActivity != null && host.getAccount().isValid()) {
            if (index == 0) {
                NoteListFragment NoteListFragment = this.fragment;
                NotificationMode notificationMode = NotificationMode.EMAIL_AND_NOTIFICATION;
                String guid = NoteListFragment.businessNotebookGuid;
                // The subscription runs on a new thread with email plus notification mode, so the
                // click handler returns at once.
                new Thread(new ReminderSubscriptionRunnable(NoteListFragment, notificationMode, guid, false)).start();
            }
            this.fragment.getAccount().getInfo().addDismissedNotebookReminderDialogs(this.fragment.businessNotebookGuid);
        }
        // Reached for every index, even when the activity is gone or the account is invalid, and
        // the action is reported as handled.
        this.fragment.hideMessageCard();
        return true;
    }

}
