package app.editor;

import java.io.FileNotFoundException;

/**
 * Where the dynamically updated editor comes from: whether the update is enabled or forced, its
 * URL, download path, folder and local file, and its readiness.
 */
public interface EditorData {
    boolean isEnabled();

    String getUrl();

    String getPath();

    String getFolder();

    String getLocalFile() throws FileNotFoundException;

    boolean isForced();

    boolean isReady();

    boolean isNewVersion();

    boolean isHtmlAvailable();
}
