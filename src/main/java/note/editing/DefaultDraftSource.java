package note.editing;

import android.net.Uri;

import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;

import app.auth.Note;

import java.io.IOException;
import java.util.List;

/**
 * Default implementation of DraftSource.
 */
public class DefaultDraftSource implements DraftSource {

    /** Marks the draft source of a web clip: such sources report themselves unsupported. */
    public interface ClipperListener {
    }

    /** Marks the draft source of a generated mind map: such notes are not synced from the server. */
    public interface MindmapDraftCallback {
    }

    @Override
    public UriPair getUris() throws IOException {
        // The secondary URI is always null here; the primary comes from getContentUri, which
        // returns null unless overridden.
        return new UriPair(getContentUri(), null);
    }

    /**
     * No op. Override to implement per type behavior.
     */
    @Override
    public void reset() {
    }

    @Override
    public int getSyncPriority(Note note) {
        // Default priority for every note type that does not override this.
        return 3;
    }

    @Override
    public void setAttributes(String placeName, String sourceURL, boolean isUserMindmap) {
    }

    /**
     * No op. Override to implement per type behavior.
     */
    @Override
    public void save() {
    }

    /**
     * Returns null. Override to implement per type behavior.
     */
    @Override
    public String getSource() throws IOException {
        return null;
    }

    /**
     * No op. Override to implement per type behavior.
     */
    @Override
    public void setDirty(boolean dirty) {
    }

    /**
     * Returns null, override here to implement implicit tags.
     */
    @Override
    public List<String> getTags() {
        return null;
    }

    /*
     * False for clipper listeners, true otherwise
     */
    @Override
    public boolean isSupported() {
        // Subclasses that also implement ClipperListener report unsupported without overriding
        // this method.
        if (this instanceof ClipperListener) {
            return false;
        }
        return true;
    }

    @Override
    public List<DraftResource> getResources2() {
        return null;
    }

    @Override
    public boolean canSyncFromServer() {
        boolean ret = true;

        // Subclasses that also implement MindmapDraftCallback opt out of server sync through this
        // check alone.
        if (this instanceof MindmapDraftCallback) {
            ret = false;
        }

        return ret;
    }

    @Override
    public void addMetadata(MetaInfo metaInfo) {
        // no-op
    }

    @Override
    public void bindMetadata(MetaInfo metaInfo) {
        // no-op
    }

    public Uri getContentUri() throws IOException {
        return null;
    }
}
