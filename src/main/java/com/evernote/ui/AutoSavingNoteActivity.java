package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.client.BaseAccount;
import com.evernote.note.Reminder;
import com.evernote.note.composer.QuickSendFragment;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.util.FileUtils2;

import java.io.File;
import java.io.IOException;

import logging.Logger2;
import note.editing.DefaultDraftSource;
import com.evernote.preferences.QuickNotePrefs;
import com.evernote.util.AppComponents;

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

    protected static final Logger2 LOG = Logger2.getLogger(AutoSavingNoteActivity.class);

    /** The new note's title, text and reminder, as the screen's values hold them. */
    static class QuickNoteDraftSource extends DefaultDraftSource {
        private final QuickNotePrefs.QuickNoteValues values;

        QuickNoteDraftSource(QuickNotePrefs.QuickNoteValues values) {
            this.values = values;
        }

        @Override
        public void addMetadata(MetaInfo meta) {
            meta.setTitle(values.getString(QuickNotePrefs.PrefKey.TITLE, ""));
            long due = values.getLong(QuickNotePrefs.PrefKey.REMINDER_DUE_DATE, 0);
            long order = values.getLong(QuickNotePrefs.PrefKey.REMINDER_TASK_ORDER, 0);
            if (due > 0 || order > 0) {
                meta.setReminder(new Reminder(order > 0 ? order : System.currentTimeMillis(), due, 0));
            }
        }

        @Override
        public Uri getContentUri() throws IOException {
            File file = new File(AppComponents.file().getTempDirPath(), "quick_note_" + System.nanoTime() + ".xml");
            FileUtils2.writeToFile(file.getAbsolutePath(), RichTextComposer.toEnml(
                    RichTextComposer.toRichText(values.getString(QuickNotePrefs.PrefKey.CONTENT, ""))));
            return Uri.fromFile(file);
        }
    }

    /** The notebook the note goes to (null: the account's default). */
    public String selectedNotebookGuid;

    public boolean useBusinessNotebook;

    public boolean isLinkedNotebook;

    /** The picked notebook's name (null until loaded or picked). */
    protected String notebookTitle;

    /** The space the note goes to, if any (its notebook is {@link #velviTraNotebookGuid}). */
    protected String velviTraGuid;

    protected String velviTraNotebookGuid;

    /** The note goes into a space. */
    protected boolean inSpace;

    /** Request code of the notebook picker started by {@link #openNotebookPicker()}. */
    protected static final int REQUEST_PICK_NOTEBOOK = 3201;

    protected QuickNotePrefs prefs;

    private boolean finishedWithNote;

    /** Whether nothing worth keeping was typed; the default asks {@link #isEmptyReminder()}. */
    protected boolean isEmpty() {
        return isEmptyReminder();
    }

    protected boolean isEmptyReminder() {
        return false;
    }

    /** Called once the saved values are back on screen. */
    protected void onNoteLoaded() {
    }

    protected abstract QuickNotePrefs.PrefKey[] getPrefKeys();

    protected abstract void restoreValues(QuickNotePrefs.QuickNoteValues savedValues);

    /** The values kept for the note; the default asks {@link #createValues()}. */
    protected QuickNotePrefs.QuickNoteValues getNoteValues() {
        return createValues();
    }

    protected QuickNotePrefs.QuickNoteValues createValues() {
        return new QuickNotePrefs.QuickNoteValues();
    }

    /** Whether the typed values are kept when the screen goes away. */
    protected boolean shouldAutoSave() {
        return true;
    }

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
        if (!finishedWithNote && shouldAutoSave()) {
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

    /**
     * Saves the typed note as a new note (title, content and the reminder's due date and order,
     * into the picked notebook, else the account's default) and closes the screen; what was typed
     * is kept for the next time when the save fails.
     */
    public void saveNote() {
        final QuickNotePrefs.QuickNoteValues values = getNoteValues();
        final BaseAccount account = getAccount();
        if (account != null && !isEmpty()) {
            final String notebookGuid = !TextUtils.isEmpty(selectedNotebookGuid) ? selectedNotebookGuid
                    : account.getInfo().getDefaultNotebookGuid();
            final boolean linked = isLinkedNotebook;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        new DraftNewNote(getApplicationContext(), null, notebookGuid, linked, false,
                                new QuickNoteDraftSource(values), account).saveNow();
                        // what was typed is dropped once stored (a failed save keeps it)
                        if (prefs != null) {
                            prefs.resetAllData();
                        }
                    } catch (Exception e) {
                        LOG.error("saveNote - failed", e);
                        if (prefs != null) {
                            prefs.persistValues(values);
                        }
                    }
                }
            }, "QuickNoteSave").start();
        } else if (prefs != null) {
            prefs.resetAllData();
        }
        finishedWithNote = true;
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

    /** Drops the reminder note and closes the screen. */
    protected void cancelReminder() {
        cancelNote();
    }

    /** Saves the reminder note (into the picked notebook) and closes the screen. */
    protected void saveReminder() {
        saveNote();
    }

    /** Opens the notebook picker; the picked notebook comes back in {@link #onActivityResult}. */
    protected void openNotebookPicker() {
        Intent intent = new Intent(this, NotebookPickerActivity.class);
        AppComponents.accountManager().addAccountExtraToIntent(intent, getAccount());
        intent.putExtra("EXTRA_SELECTED_NB_GUID", selectedNotebookGuid);
        startActivityForResult(intent, REQUEST_PICK_NOTEBOOK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_NOTEBOOK && resultCode == RESULT_OK && data != null) {
            selectedNotebookGuid = data.getStringExtra("EXTRA_NB_GUID");
            isLinkedNotebook = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
            useBusinessNotebook = data.getBooleanExtra("EXTRA_IS_BUSINESS_NB", false);
            notebookTitle = data.getStringExtra("EXTRA_NB_TITLE");
            velviTraGuid = null;
            velviTraNotebookGuid = null;
            inSpace = false;
            updateNotebookView();
        }
    }

    /**
     * Finds the notebook the note goes to (the picked one, else the account's default) off the
     * main thread, then shows it with {@link #updateNotebookView()}.
     */
    protected void loadNotebook() {
        final BaseAccount account = getAccount();
        if (account == null) {
            return;
        }
        inSpace = !TextUtils.isEmpty(velviTraGuid);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String guid = inSpace && !TextUtils.isEmpty(velviTraNotebookGuid) ? velviTraNotebookGuid
                        : !TextUtils.isEmpty(selectedNotebookGuid) ? selectedNotebookGuid
                        : account.getInfo().getDefaultNotebookGuid();
                if (TextUtils.isEmpty(guid)) {
                    return;
                }
                final QuickSendFragment.NotebookInfo info = QuickSendFragment.NotebookInfo.loadInfo(guid, account);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || info == null) {
                            return;
                        }
                        selectedNotebookGuid = info.getNotebookGuid();
                        notebookTitle = info.getNotebookName();
                        isLinkedNotebook = info.isLinked();
                        updateNotebookView();
                    }
                });
            }
        }).start();
    }

    /** Shows the notebook fields; screens with a notebook row override it. */
    protected void updateNotebookView() {
    }
}
