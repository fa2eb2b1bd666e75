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

    /**
     * Failures carry no note, so isUpdateNeeded must not be called on them.
     */
    public static SyncResult failure(int i, int i2, Throwable th) {
        return new SyncResult(i, i2, null, th, false);
    }

    /**
     * Kind 5 with code 1; showError is the only value the caller chooses.
     */
    public static SyncResult cancelled(boolean z) {
        return new SyncResult(5, 1, null, null, z);
    }

    public static SyncResult withNote(int i, SyvoTroStatus note) {
        return new SyncResult(i, 1, note, null, false);
    }

    private SyncResult(int i, int i2, SyvoTroStatus note, Throwable th, boolean z) {
        this.kind = i;
        this.code = i2;
        this.note = note;
        this.error = th;
        this.showError = z;
    }

    /**
     * True only when a local USN is known and the server USN is newer, for example local 7 and
     * server 9.
     */
    public boolean isUpdateNeeded() {
        return this.note.isSetNoteUpdateSequenceNumber() && this.localUsn != 0 && this.localUsn < this.note.getNoteUpdateSequenceNumber();
    }
}
