/*
 * Collects what a note save changed through chained setters and turns it into one broadcast Intent
 * in build(). Setters only store values in fields, so they can be called in any order. build() can
 * run more than once, each time making a new Intent from the current fields. Values never set go
 * out as their defaults: a null guid, mode 0 and false flags.
 */
package notification;

import android.content.Intent;

import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;

/**
 * Builds the "note saved" broadcast (com.obnevio.action.SAVE_NOTE_DONE) that open note views and
 * galleries listen to. The note's guid goes in both "note_guid" and "guid"; a note that got a new
 * guid also carries "old_guid".
 */
public class NoteNotificationBuilder {

    public static final String ACTION_SAVE_NOTE_DONE = "com.obnevio.action.SAVE_NOTE_DONE";

    private String mNoteGuid;
    private String mOldNoteGuid;
    private boolean mContentUpdated;
    private boolean mReminderChanged;
    private boolean mHasReminder;
    private BaseAccount mAccount;
    private int mMode;
    /**
     * Boxed so that "never set" differs from false: build() adds is_linked_flag only after
     * setLinked has been called.
     */
    private Boolean mLinked;

    public NoteNotificationBuilder setNoteGuid(String guid) {
        mNoteGuid = guid;
        return this;
    }

    public NoteNotificationBuilder setOldNoteGuid(String guid) {
        mOldNoteGuid = guid;
        return this;
    }

    public NoteNotificationBuilder setContentUpdated(boolean updated) {
        mContentUpdated = updated;
        return this;
    }

    public NoteNotificationBuilder setReminderChanged(boolean changed) {
        mReminderChanged = changed;
        return this;
    }

    public NoteNotificationBuilder setHasReminder(boolean hasReminder) {
        mHasReminder = hasReminder;
        return this;
    }

    public NoteNotificationBuilder setAccount(BaseAccount account) {
        mAccount = account;
        return this;
    }

    /** The kind of save, sent as "note_type". */
    public NoteNotificationBuilder setMode(int mode) {
        mMode = mode;
        return this;
    }

    public NoteNotificationBuilder setLinked(boolean linked) {
        mLinked = linked;
        return this;
    }

    public Intent build() {
        Intent intent = new Intent(ACTION_SAVE_NOTE_DONE);
        // Both keys get the same value, null included, so a listener reading either name sees it.
        intent.putExtra("note_guid", mNoteGuid);
        intent.putExtra("guid", mNoteGuid);
        if (mOldNoteGuid != null) {
            intent.putExtra("old_guid", mOldNoteGuid);
        }
        intent.putExtra("note_type", mMode);
        intent.putExtra("content_updated", mContentUpdated);
        intent.putExtra("reminder_changed", mReminderChanged);
        intent.putExtra("has_reminder", mHasReminder);
        if (mLinked != null) {
            intent.putExtra("is_linked_flag", mLinked.booleanValue());
        }
        // The account manager adds the account extras, and only when an account was given; without
        // one the intent carries none of them.
        if (mAccount != null) {
            AppComponents.accountManager().addAccountExtraToIntent(intent, mAccount);
        }
        return intent;
    }
}
