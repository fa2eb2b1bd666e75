/*
 * Contract for a note draft's backing source: where its content lives (getUris), its tags,
 * resources, source string and metadata, its save, reset and dirty-state hooks, whether it is
 * supported, and whether and with what priority it may sync.
 */
package note.editing;

import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;

import app.auth.Note;

import java.io.IOException;
import java.util.List;

public interface DraftSource {

    UriPair getUris() throws IOException;

    List<String> getTags();

    void save();

    void reset();

    String getSource() throws IOException;

    List<DraftResource> getResources2();

    void setAttributes(String placeName, String sourceURL, boolean isUserMindmap);

    void setDirty(boolean dirty);

    void addMetadata(MetaInfo metaInfo);

    void bindMetadata(MetaInfo metaInfo);

    boolean isSupported();

    int getSyncPriority(Note note);

    boolean canSyncFromServer();

}
