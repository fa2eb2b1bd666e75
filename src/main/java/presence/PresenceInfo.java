/*
 * Pairs a note guid with a read-only snapshot of the avatars viewing that note.
 */
package presence;

import com.evernote.ui.avatar.Avatar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Who else is looking at a note right now.
 */
public class PresenceInfo {
    public final String noteGuid;
    public final List<Avatar> viewers;

    public PresenceInfo(String noteGuid, List<Avatar> viewers) {
        this.noteGuid = noteGuid;
        // Copying the list keeps later changes to the caller's list out of the snapshot, and null
        // becomes an empty list.
        this.viewers = viewers == null ? Collections.<Avatar>emptyList() : Collections.unmodifiableList(new ArrayList<>(viewers));
    }
}
