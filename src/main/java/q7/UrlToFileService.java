package q7;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import t7.NoteInfo2;

/**
 * Finds the files of a markup session: whether a saved drawing (metadata.json) exists, and the
 * image to start a new drawing from.
 */
public class UrlToFileService {

    private final Context mContext;
    private final NoteInfo2 mRequest;

    public UrlToFileService(Context context, NoteInfo2 request) {
        mContext = context;
        mRequest = request;
    }

    /** True when the session's metadata.json holds a saved drawing. */
    public boolean hasMetadata() {
        File metadata = mRequest.getMetadataFile();
        return metadata != null && metadata.isFile() && metadata.length() > 0;
    }

    /** Checks that the saved drawing can be read before it is parsed. */
    public void extractMetadata(NoteInfo2 request) throws IOException {
        File metadata = request.getMetadataFile();
        if (metadata == null || !metadata.canRead()) {
            throw new IOException("metadata not readable: " + metadata);
        }
    }

    /** The image the session was opened with. */
    public Uri getImageUri() {
        return mRequest.getDataUri();
    }
}
