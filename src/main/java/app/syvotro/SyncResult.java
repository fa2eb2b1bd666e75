/*
 * Outcome of a sync step: kind, code, optional status and error are fixed by three factories,
 * while avatarMap, localUsn and pending are filled in afterwards.
 */
package app.syvotro;

import app.thrift.messages.SyvoTroStatus;

import com.evernote.ui.avatar.Avatar;

import java.util.Map;

public final class SyncResult {
    public Map<Integer, Avatar> avatarMap;
    public final int code;
    public final Throwable error;
    public final int kind;
    public int localUsn;
    public final SyvoTroStatus note;
    public boolean pending;
    public final boolean showError;

    public static SyncResult failure(int kind, int code, Throwable error) {
        return new SyncResult(kind, code, null, error, false);
    }

    public static SyncResult cancelled(boolean showError) {
        // A cancellation is kind 5 with code 1, the same code that withNote uses.
        return new SyncResult(5, 1, null, null, showError);
    }

    public static SyncResult withNote(int kind, SyvoTroStatus note) {
        return new SyncResult(kind, 1, note, null, false);
    }

    private SyncResult(int kind, int code, SyvoTroStatus note, Throwable error, boolean showError) {
        this.kind = kind;
        this.code = code;
        this.note = note;
        this.error = error;
        this.showError = showError;
    }

    /**
     * Needs a note, which only withNote supplies. Example: a server number of 42 with localUsn 40
     * gives true; localUsn 0 or an unset server number gives false.
     */
    public boolean isUpdateNeeded() {
        return this.note.isSetNoteUpdateSequenceNumber() && this.localUsn != 0 && this.localUsn < this.note.getNoteUpdateSequenceNumber();
    }
}
