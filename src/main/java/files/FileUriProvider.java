package files;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands out content uris for the app's files through the app's FileProvider (authority
 * "com.obnevio.evertask", paths in res/xml/file_paths.xml), so other apps can open them.
 */
public class FileUriProvider {

    /** What the receiving app may do with the file. */
    public enum AccessMode {
        READ, WRITE
    }

    public static final String AUTHORITY = "com.obnevio.evertask";

    private final Context context;

    public FileUriProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The content uri of the file; the mode is granted by the caller on the intent it sends. */
    public Uri getUriForFile(File file, AccessMode mode) {
        return FileProvider.getUriForFile(context, AUTHORITY, file);
    }
}
