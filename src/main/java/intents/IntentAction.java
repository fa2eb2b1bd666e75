package intents;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * What a note intent asks for, read from its extras: the note, its notebook (a linked notebook's
 * guid comes in "LINKED_NB"), the kind of note ("NOTE_TYPE", e.g. 2 for a voice note), the title
 * ({@link Intent#EXTRA_SUBJECT}) and whether it brings content to add, which needs a draft.
 */
public final class IntentAction {

    @Nullable private final String noteGuid;
    @Nullable private final String notebookGuid;
    private final boolean linked;
    private final int kind;
    @Nullable private final String subject;
    private final boolean hasContent;

    private IntentAction(@Nullable Intent intent) {
        if (intent == null) {
            noteGuid = null;
            notebookGuid = null;
            linked = false;
            kind = 0;
            subject = null;
            hasContent = false;
            return;
        }
        noteGuid = intent.getStringExtra("NOTE_GUID");
        String linkedGuid = intent.getStringExtra("LINKED_NB");
        linked = !TextUtils.isEmpty(linkedGuid);
        notebookGuid = linked ? linkedGuid : intent.getStringExtra("NOTEBOOK_GUID");
        kind = intent.getIntExtra("NOTE_TYPE", 0);
        subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        Object stream = intent.getExtras() == null ? null : intent.getExtras().get(Intent.EXTRA_STREAM);
        hasContent = !TextUtils.isEmpty(intent.getStringExtra(Intent.EXTRA_TEXT))
                || !TextUtils.isEmpty(intent.getStringExtra(Intent.EXTRA_HTML_TEXT))
                || stream instanceof Uri
                || stream instanceof java.util.List
                || intent.getClipData() != null;
    }

    public static IntentAction from(@Nullable Intent intent) {
        return new IntentAction(intent);
    }

    public static IntentAction fromIntent(@Nullable Intent intent) {
        return new IntentAction(intent);
    }

    @Nullable
    public String getNoteGuid() {
        return noteGuid;
    }

    @Nullable
    public String noteGuid() {
        return noteGuid;
    }

    @Nullable
    public String getNotebookGuid() {
        return notebookGuid;
    }

    /**
     * Whether the notebook is a linked (shared or business) one.
     */
    public boolean isLinked() {
        return linked;
    }

    public int getKind() {
        return kind;
    }

    @Nullable
    public String getSubject() {
        return subject;
    }

    /**
     * Content arriving with the intent is added through a draft of the note.
     */
    public boolean requiresDraft() {
        return hasContent;
    }
}
