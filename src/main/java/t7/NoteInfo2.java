package t7;

import android.net.Uri;

import java.io.File;
import java.io.Serializable;

/**
 * Where a markup session works: the image it was opened with, the directory its files are kept
 * in, and the metadata.json that holds the saved drawing.
 */
public class NoteInfo2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mDataUri;
    private File mExternalStorageDirectory;
    private File mMetadataFile;

    public Uri getDataUri() {
        return mDataUri == null ? null : Uri.parse(mDataUri);
    }

    public void setDataUri(Uri uri) {
        mDataUri = uri == null ? null : uri.toString();
    }

    public File getExternalStorageDirectory() {
        return mExternalStorageDirectory;
    }

    public void setExternalStorageDirectory(File directory) {
        mExternalStorageDirectory = directory;
    }

    public File getMetadataFile() {
        return mMetadataFile;
    }

    public void setMetadataFile(File file) {
        mMetadataFile = file;
    }
}
