package com.evernote.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.client.BaseAccount;
import com.evernote.clipper.ClipDraftThread;
import com.evernote.note.composer.QuickSendFragment;
import com.evernote.preferences.QuickNotePrefs;

/**
 * Base of the small note screens (the quick note dialog): what the user types is kept in
 * {@link QuickNotePrefs} while the screen is away (autoSave on pause), restored when it comes back,
 * saved as a new note on {@link #saveNote()} (title and content, into the picked notebook) and
 * dropped on {@link #cancelNote()}. Subclasses say which values they keep and how they show them.
 */
public abstract class AutoSavingNoteActivity extends BetterFragmentActivity {

    /** Told when a save finished; it persists the owner's draft values again. */
    public static class SaveCallback {
        public final AutoSavingNoteActivity owner;

        public SaveCallback(AutoSavingNoteActivity owner) {
            this.owner = owner;
        }

        public void onSaved() {
            owner.getWindow().getDecorView().post(new AutoSaveFinishRunnable(this));
        }
    }

    /** The notebook the note goes to (null: the account's default). */
    public String selectedNotebookGuid;

    public boolean useBusinessNotebook;

    public boolean isLinkedNotebook;

    protected QuickNotePrefs prefs;

    private boolean finishedWithNote;

    protected abstract boolean isEmpty();

    protected abstract void onNoteLoaded();

    protected abstract QuickNotePrefs.PrefKey[] getPrefKeys();

    protected abstract void restoreValues(QuickNotePrefs.QuickNoteValues savedValues);

    protected abstract QuickNotePrefs.QuickNoteValues getNoteValues();

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        prefs = QuickNotePrefs.create(getClass().getSimpleName());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        QuickNotePrefs.QuickNoteValues saved = prefs.loadValues(getPrefKeys());
        if (saved != null) {
            restoreValues(saved);
        }
        onNoteLoaded();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!finishedWithNote) {
            autoSave(false);
        }
    }

    /** Keeps what was typed (always when forced, else only when there is something). */
    public void autoSave(boolean forceSave) {
        if (forceSave || !isEmpty()) {
            saveDraft();
        }
    }

    /** Writes the screen's values to the quick note preferences. */
    public void saveDraft() {
        if (prefs != null) {
            prefs.persistValues(getNoteValues());
        }
    }

    /** Saves the typed note as a new note and closes the screen. */
    public void saveNote() {
        QuickNotePrefs.QuickNoteValues values = getNoteValues();
        String title = values.getString(QuickNotePrefs.PrefKey.TITLE, "");
        String content = values.getString(QuickNotePrefs.PrefKey.CONTENT, "");
        BaseAccount account = getAccount();
        if (account != null && !isEmpty()) {
            ClipDraftThread.ClipRequest request = new ClipDraftThread.ClipRequest(this, account)
                    .withTitle(TextUtils.isEmpty(title) ? null : title);
            if (!TextUtils.isEmpty(selectedNotebookGuid)) {
                request.withNotebook(QuickSendFragment.NotebookInfo.loadInfo(selectedNotebookGuid, account));
            }
            request.fromSelection(TextUtils.htmlEncode(content).replace("\n", "<br/>"), null);
        }
        finishedWithNote = true;
        if (prefs != null) {
            prefs.resetAllData();
        }
        setResult(RESULT_OK);
        finish();
    }

    /** Drops the typed note and closes the screen. */
    public void cancelNote() {
        finishedWithNote = true;
        if (prefs != null) {
            prefs.resetAllData();
        }
        setResult(RESULT_CANCELED);
        finish();
    }
}
