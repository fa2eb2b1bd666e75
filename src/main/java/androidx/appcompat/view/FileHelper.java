package androidx.appcompat.view;

import java.io.File;

/** File checks by path. */
public final class FileHelper {

    private FileHelper() {
    }

    /** Whether a file exists at {@code path}; false for a null path. */
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }
}
