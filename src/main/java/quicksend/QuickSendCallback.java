package quicksend;

import android.content.Context;

import com.evernote.Evernote;

import app.space.NoteIntentData;
import logging.Logger2;
import note.editing.DefaultDraftSource;
import com.evernote.note.composer.draft.MetaInfo;

/**
 * Draft source of a note made from another app's intent ("quick send"): the draft reports the
 * start of its save ({@link #canSyncFromServer()}) and its end ({@link #setAttributes}), which
 * reach the subclass as {@link #onSaveStart()} and {@link #onSaveFinish2}.
 */
public abstract class QuickSendCallback extends DefaultDraftSource {

    public static final Logger2 LOGGER = Logger2.getLogger(QuickSendCallback.class);

    /** What the intent asked for (notebook, linked flag, the action taken when saved). */
    protected final NoteIntentData noteData;

    protected final Context context;

    protected QuickSendCallback(NoteIntentData noteData) {
        this.noteData = noteData;
        this.context = Evernote.getAppContext();
    }

    /** The draft starts saving. */
    public abstract void onSaveStart();

    /** The draft has saved (errorString empty) or failed (errorString set) the note with guid. */
    public abstract void onSaveFinish2(String errorString, String guid, boolean done);

    @Override
    public boolean canSyncFromServer() {
        onSaveStart();
        return super.canSyncFromServer();
    }

    @Override
    public void setAttributes(String errorString, String guid, boolean done) {
        onSaveFinish2(errorString, guid, done);
    }

    /** The saved note's metadata was bound to the draft; reaches the subclass as {@link #onNoteUpdated}. */
    @Override
    public void bindMetadata(MetaInfo metaInfo) {
        super.bindMetadata(metaInfo);
        onNoteUpdated(metaInfo);
    }

    /** The note's metadata changed after the save. Nothing by default. */
    public void onNoteUpdated(MetaInfo noteUpdated) {
    }

    /** The sync state of the note's account changed (business or personal account). Nothing by default. */
    public void onSyncChanged(boolean isBusinessAccount) {
    }
}
