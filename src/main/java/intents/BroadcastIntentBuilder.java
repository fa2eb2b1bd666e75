package intents;

import android.content.Intent;

import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;

/**
 * Builds the app-internal "note updated" broadcast (com.obnevio.action.NOTE_UPDATED_INTERNAL)
 * that open note screens listen to: the note guid ("guid"), the account, and the kind of update
 * ("EXTRA_MODE") with its flag ("EXTRA_FLAG").
 */
public class BroadcastIntentBuilder {
    public static final String ACTION = "com.obnevio.action.NOTE_UPDATED_INTERNAL";
    public static final String EXTRA_MODE = "EXTRA_MODE";
    public static final String EXTRA_FLAG = "EXTRA_FLAG";

    private BaseAccount account;
    private String noteGuid;
    private int mode;
    private boolean flag;

    public BroadcastIntentBuilder setAccount(BaseAccount account) {
        this.account = account;
        return this;
    }

    public BroadcastIntentBuilder setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
        return this;
    }

    public BroadcastIntentBuilder setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public BroadcastIntentBuilder setFlag(boolean flag) {
        this.flag = flag;
        return this;
    }

    public Intent build() {
        Intent intent = new Intent(ACTION);
        intent.putExtra("guid", noteGuid);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_FLAG, flag);
        if (account != null) {
            AppComponents.accountManager().putAccountInfo(intent, account);
        }
        return intent;
    }
}
