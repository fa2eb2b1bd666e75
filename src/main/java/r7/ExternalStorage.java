package r7;

import java.io.File;

/**
 * A directory the markup screens keep their working files in.
 */
public interface ExternalStorage {

    File getDirectory();
}
