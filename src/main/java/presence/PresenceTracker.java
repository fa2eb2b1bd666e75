package presence;

import com.evernote.ui.avatar.Avatar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps, per note, the people the real-time channel last reported as viewing it, and answers
 * requests for a note's viewers with that list (empty while nothing has been reported).
 */
public class PresenceTracker {

    /** Hears the viewers of a note. */
    public interface ViewersListener {
        void onViewersLoaded(PresenceInfo info);
    }

    private final Map<String, List<Avatar>> viewersByNote = new HashMap<>();

    /** The channel reports who views the note now (replacing what was known). */
    public synchronized void onViewersChanged(String noteGuid, List<Avatar> viewers) {
        if (noteGuid == null) {
            return;
        }
        viewersByNote.put(noteGuid, viewers == null ? new ArrayList<Avatar>() : new ArrayList<>(viewers));
    }

    /** Reports the known viewers of the note (of a linked or business notebook or not). */
    public void requestViewers(String noteGuid, boolean isLinked, boolean isBusiness, ViewersListener listener) {
        if (listener == null) {
            return;
        }
        List<Avatar> viewers;
        synchronized (this) {
            viewers = noteGuid == null ? null : viewersByNote.get(noteGuid);
        }
        listener.onViewersLoaded(new PresenceInfo(noteGuid, viewers));
    }
}
