/*
 * Resolves and creates the app's storage directories. A root directory is looked up once through
 * StorageLocator and cached, and the internal files directory is cached in the same way. The data
 * directory is set only through setAccountDir or setEvernoteDataPath, which choose internal
 * storage or the root and then run migration setup and reload persistences. Until then,
 * getDatabaseDir, getLogDir and isStorageReady throw FileNotFoundException. Most getters build a
 * path string and create the directory with mkdirs when it is missing.
 */
package com.evernote.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import logging.Logger2;
import storage.StorageLocator;

import com.evernote.Evernote;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.CacheCleanup;
import com.evernote.client.StorageMigrationJob;

import java.io.File;
import java.io.FileNotFoundException;

public class StoragePaths implements StoragePathProvider {
    protected static final Logger2 LOGGER = Logger2.getLogger(StoragePaths.class);

    /**
     * Cached internal files path, shared by getBaseDir and getExternalDir.
     */
    private String filesPath;
    /**
     * Root path cached by getFilesRoot; once set, it is returned without a new lookup.
     */
    private String cachePath;
    /**
     * Data directory, which stays null until setEvernoteDataPath runs.
     */
    private String dataPath;
    /**
     * Whether dataPath points at internal storage; isStorageReady reports this value.
     */
    private boolean useInternalStorage;

    @Override
    public String getTempDir() throws FileNotFoundException {
        return getFilesRoot(Evernote.getAppContext());
    }

    @Override
    public synchronized void setAccountDir(boolean useInternal, BaseAccount account) throws FileNotFoundException {
        setEvernoteDataPath(Evernote.getAppContext(), useInternal, account.getInfo());
    }

    /**
     * Returns the .trash folder under the base directory reported by AppComponents.file(), and
     * creates it only when create is true.
     */
    @Override
    public String getCacheDir(boolean create) throws FileNotFoundException {
        String fp = AppComponents.file().getBaseDir() + "/.trash";

        if (create) {
            File f = new File(fp);
            if (!f.isDirectory()) {
                LOGGER.debug("Making trash directory " + f, null);
                f.mkdirs();
            }
        }

        return fp;
    }

    /**
     * A positive user id gets its own folder, so user 7 gives <root>/Temp/users/7, while zero or
     * negative ids share <root>/Temp. The directory is created whenever it is missing.
     */
    @Override
    public String getNoteDir(int user) throws FileNotFoundException {

        String fp = getTempDir();
        fp += (user > 0)
                ? "/Temp/users/" + user
                : "/Temp";
        File f = new File(fp);
        if (!f.isDirectory()) {
            LOGGER.debug("Making Evernote directory " + f, null);
            f.mkdirs();
        }

        return fp;
    }

    /**
     * Throws until a data path has been set; after that, the result only says whether internal
     * storage was chosen.
     */
    @Override
    public synchronized boolean isStorageReady() throws FileNotFoundException {
        if (dataPath == null) {
            throw new FileNotFoundException();
        }
        return useInternalStorage;
    }

    /**
     * For a positive user, the Temp folder sits under that user's thumbnail directory; otherwise
     * it is <root>/Temp, the same path that getNoteDir(0) returns.
     */
    @Override
    public String getResourceDir(int user) throws FileNotFoundException {
        String fp;
        if (user > 0) {
            fp = getThumbnailDir(user, false);
            fp += "/Temp";
        } else {
            fp = getTempDir();
            fp += "/Temp";
        }

        File f = new File(fp);
        if (!f.isDirectory()) {
            LOGGER.debug("Making evernote directory " + f, null);
            f.mkdirs();
        }

        return fp;
    }

    /**
     * Both branches append /Shared to a note directory, so id 7 gives <root>/Temp/users/7/Shared.
     * getNoteDir always creates the parent, but the Shared folder itself is created only when
     * createIfNotExists is true.
     */
    @Override
    public String getAttachmentDir(int userId, boolean createIfNotExists) throws FileNotFoundException {
        String fp;
        if (userId > 0) {
            fp = getNoteDir(userId);
            fp += "/Shared";
        } else {
            fp = getNoteDir(0);
            fp += "/Shared";
        }

        File f = new File(fp);
        if (!f.isDirectory() && createIfNotExists) {
            LOGGER.debug("Making evernote directory " + f, null);
            f.mkdirs();
        }

        return fp;
    }

    /**
     * Returns the .trash folder under the temp directory reported by AppComponents.file().
     */
    @Override
    public String getUserDir(boolean create) throws FileNotFoundException {
        String fp = AppComponents.file().getTempDir() + "/.trash";

        if (create) {
            File f = new File(fp);
            if (!f.isDirectory()) {
                LOGGER.debug("Making trash directory " + f, null);
                f.mkdirs();
            }
        }

        return fp;
    }

    /**
     * Builds <database dir>/user-<id>, such as user-7, under the database directory reported by
     * AppComponents.file().
     */
    @Override
    @NonNull
    public String getThumbnailDir(int user, boolean create) throws FileNotFoundException {

        String fp = AppComponents.file().getDatabaseDir() + "/" + "user-" + String.valueOf(user);
        if (create) {
            File f = new File(fp);
            if (!f.isDirectory()) {
                LOGGER.debug("getUserPath= " + f, null);
                f.mkdirs();
            }
        }

        return fp;
    }

    /**
     * Logs a short stack trace, deletes the user's thumbnail-path directory, and returns false in
     * every case.
     */
    @Override
    public boolean hasLocalFiles(int userId) throws FileNotFoundException {
        LOGGER.warn("deleteUserDirectory - DELETING THE USER DIRECTORY FOR " + userId + " "
                + CrashReporter.getStackTraceText(8, true), null);
        FileUtils2.deleteDirectory(getThumbnailDir(userId, false));
        LOGGER.warn("deleteUserDirectory - DONE!", null);
        return false;
    }

    /**
     * The first call looks up the primary directory, falls back when it is null, then creates the
     * directory and a .nomedia marker and caches the path. Later calls return the cached path
     * whatever context is passed.
     */
    @Override
    public String getFilesRoot(Context context) throws FileNotFoundException {
        if (cachePath != null) {
            return cachePath;
        }

        File root = StorageLocator.getInstance().getPrimaryDir(context);
        if (root == null) {
            root = StorageLocator.getInstance().getFallbackDir(context);
        }

        if (!root.exists()) {
            root.mkdirs();
        }
        createNoMediaFile(root);

        cachePath = root.getPath();
        return cachePath;
    }

    /**
     * Shares the path of getResourceDir(0), which is <root>/Temp.
     */
    @Override
    public String getExportDir() throws FileNotFoundException {
        return getResourceDir(0);
    }

    /**
     * Only ensures the .nomedia marker exists in the root; nothing is cached here, so getFilesRoot
     * still does its own lookup.
     */
    @Override
    public void initialize(Context context) {
        File path = StorageLocator.getInstance().getPrimaryDir(context);
        if (path == null) {
            path = StorageLocator.getInstance().getFallbackDir(context);
        }
        createNoMediaFile(path);
    }

    /**
     * Lazily caches the app context's internal files path in the same field that getExternalDir
     * fills.
     */
    @Override
    public String getBaseDir() {
        final Context context = Evernote.getAppContext();
        if (filesPath == null) {
            filesPath = context.getFilesDir().getPath();
        }
        return filesPath;
    }

    /**
     * Builds and creates <data path>/unsaved_notes, and throws while no data path is set.
     */
    @Override
    public String getLogDir() throws FileNotFoundException {
        String filepath = getDatabaseDir() + "/unsaved_notes";

        File f = new File(filepath);
        if (!f.isDirectory()) {
            LOGGER.debug("Making unsaved_notes direcory " + f, null);
            f.mkdirs();
        }

        return filepath;
    }

    /**
     * Shards paths by the first three characters of the name, so "abcdef" gives <log
     * dir>/abc/abcdef. A name shorter than three characters makes substring throw. The full path
     * is created as a directory only when isDir is true.
     */
    @Override
    public String getPathForName(String namePath, boolean isDir) throws FileNotFoundException {
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(getLogDir());
        pathBuilder.append("/");
        pathBuilder.append(namePath.substring(0, 3));
        pathBuilder.append("/");
        pathBuilder.append(namePath);

        if (isDir) {
            File file = new File(pathBuilder.toString());
            if (!file.isDirectory()) {
                file.mkdirs();
            }
        }

        return pathBuilder.toString();
    }

    @Override
    @NonNull
    public String getDatabaseDir() throws FileNotFoundException {
        if (dataPath == null) {
            throw new FileNotFoundException();
        }
        return dataPath;
    }

    @Override
    public String getExternalDir(Context context) {
        if (filesPath != null) {
            return filesPath;
        }

        filesPath = context.getFilesDir().getPath();

        return filesPath;
    }

    /**
     * Any failure, including a null path, goes to CrashReporter.logException instead of being
     * thrown, so callers carry on.
     */
    public void createNoMediaFile(@Nullable File path) {
        try {
            File noMediaFile = new File(path.getPath(), ".nomedia");
            if (!noMediaFile.exists()) {
                noMediaFile.createNewFile();
            }
        } catch (Throwable excp) {
            CrashReporter.logException(excp);
        }
    }

    /**
     * Sets the storage choice and the data path under the instance lock. It then runs migration
     * setup and reloads persistences after the new path is in place. The external case reuses the
     * cached root from getTempDir.
     */
    public synchronized void setEvernoteDataPath(Context context, boolean useInternal, AppAccountInfo info) throws FileNotFoundException {
        useInternalStorage = useInternal;

        if (useInternal) {
            dataPath = context.getFilesDir().getPath();
        } else {
            dataPath = getTempDir();
        }

        LOGGER.info("setEvernoteDataPath = " + dataPath + CrashReporter.getStackTraceText(8, true), null);

        StorageMigrationJob.setupMigrateService2(info);

        CacheCleanup.reloadPersistences();
    }

}
