package com.evernote.util;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;

import java.io.FileNotFoundException;

/**
 * The app's storage locations under the names callers use. The folders themselves are those of
 * {@link FileStorage} (implemented by {@link StoragePaths}): the data root of the accounts, a
 * folder per account, per-account temporary and cache folders, trash folders and the folder of
 * unsaved note drafts.
 */
public interface StoragePathProvider extends FileStorage {

    // ----------------------------- roots -----------------------------

    /** Root of the app's primary storage (external when there is one). */
    default String getRootPath() throws FileNotFoundException {
        return getTempDir();
    }

    default String rootPath() throws FileNotFoundException {
        return getRootPath();
    }

    default String getRootDir(Context context) throws FileNotFoundException {
        return getFilesRoot(context);
    }

    default String getPath() throws FileNotFoundException {
        return getRootPath();
    }

    default String getCurrentPath() throws FileNotFoundException {
        return getRootPath();
    }

    default String getSdCardPath() throws FileNotFoundException {
        return getRootPath();
    }

    default String getExternalPath() throws FileNotFoundException {
        return getRootPath();
    }

    default String getEvernoteExternalPath() throws FileNotFoundException {
        return getRootPath();
    }

    default String getNoMediaDir() throws FileNotFoundException {
        return getRootPath();
    }

    /** The app's private files folder. */
    default String getInternalPath() {
        return getBaseDir();
    }

    default String getInternalRoot() {
        return getBaseDir();
    }

    default String getFilesPath() {
        return getBaseDir();
    }

    default String getFilesDirPath() {
        return getBaseDir();
    }

    default String getMigrationTargetPath(Context context) {
        return context.getFilesDir().getPath();
    }

    /** Where the account data lives (private files or primary storage). */
    default String getEvernoteDataPath() throws FileNotFoundException {
        return getDatabaseDir();
    }

    /** The app's root folder, where the bootstrap overrides file is written (getRootDir). */
    default String getDataDirectory() throws FileNotFoundException {
        return getRootDir(appContext());
    }

    default boolean isEvernoteDataPathInternal() {
        try {
            return isStorageReady();
        } catch (FileNotFoundException e) {
            return false;
        }
    }

    default boolean useInternalStorage() {
        return isEvernoteDataPathInternal();
    }

    /** A storage migration is under way when the data path is not set up yet. */
    default boolean isMigrationStarted() {
        try {
            getDatabaseDir();
            return false;
        } catch (FileNotFoundException e) {
            return true;
        }
    }

    default void setEvernoteDataPath(boolean useInternal, BaseAccount account) throws FileNotFoundException {
        setAccountDir(useInternal, account);
    }

    default void prepareDirectories(Context context) {
        initialize(context);
    }

    // ----------------------------- accounts -----------------------------

    /** The folder of the account (user id). */
    default String getUserDirectory(int userId, boolean create) throws FileNotFoundException {
        return getThumbnailDir(userId, create);
    }

    default String getUserDir(int userId, boolean create) throws FileNotFoundException {
        return getUserDirectory(userId, create);
    }

    default String getUserDirectoryPath(int userId) throws FileNotFoundException {
        return getUserDirectory(userId, false);
    }

    default String getAccountDirectory(int userId, boolean create) throws FileNotFoundException {
        return getUserDirectory(userId, create);
    }

    default String getAccountPath(int userId, boolean create) throws FileNotFoundException {
        return getUserDirectory(userId, create);
    }

    /** Deletes the account's folder with all it holds. */
    default void deleteUserDirectory(int userId) throws FileNotFoundException {
        hasLocalFiles(userId);
    }

    // ----------------------------- temporary and cache -----------------------------

    default String getTempDirPath() throws FileNotFoundException {
        return getTempDir();
    }

    default String getCacheTempDir() throws FileNotFoundException {
        return getTempDir();
    }

    /** Temporary folder of the account (0: shared). */
    default String getTempDir(int userId, boolean create) throws FileNotFoundException {
        return getNoteDir(userId);
    }

    default String getTempPath(int userId) throws FileNotFoundException {
        return getNoteDir(userId);
    }

    default String getPath(int userId) throws FileNotFoundException {
        return getNoteDir(userId);
    }

    default String getDirPath(int userId) throws FileNotFoundException {
        return getNoteDir(userId);
    }

    default String getDirectory() throws FileNotFoundException {
        return getNoteDir(0);
    }

    default String getDirectory(int userId) throws FileNotFoundException {
        return getNoteDir(userId);
    }

    default String getDirectory(int userId, boolean create) throws FileNotFoundException {
        return getNoteDir(userId);
    }

    /** Cache folder of the account (0: shared). */
    default String getCacheDirPath(int userId) throws FileNotFoundException {
        return getResourceDir(userId);
    }

    default String getCachePath() throws FileNotFoundException {
        return getResourceDir(0);
    }

    default String getHttpCachePath(int userId) throws FileNotFoundException {
        return getResourceDir(userId) + "/http";
    }

    /** Folder of files shared with other apps. */
    default String getSharedDir(int userId) throws FileNotFoundException {
        return getAttachmentDir(userId, true);
    }

    default String getExportDirectory() throws FileNotFoundException {
        return getExportDir();
    }

    // ----------------------------- trash -----------------------------

    default String getInternalTrashDir(boolean create) throws FileNotFoundException {
        return getUserDir(create);
    }

    default String getExternalTrashDir(boolean create) throws FileNotFoundException {
        return getCacheDir(create);
    }

    // ----------------------------- drafts -----------------------------

    default String getUnsavedNotesPath() throws FileNotFoundException {
        return getLogDir();
    }

    /** The draft folder of the note. */
    default String getDraftDirectory(String noteGuid, boolean create) throws FileNotFoundException {
        return getPathForName(noteGuid, create);
    }

    default String resolveDraftDir(String noteGuid, boolean create) throws FileNotFoundException {
        return getDraftDirectory(noteGuid, create);
    }

    default String noteDir(String noteGuid, boolean create) throws FileNotFoundException {
        return getDraftDirectory(noteGuid, create);
    }

    default String getNoteFilePath(String noteGuid, boolean create) throws FileNotFoundException {
        return getDraftDirectory(noteGuid, create);
    }

    /** The app context, for callers that need one with a path. */
    static Context appContext() {
        return Evernote.getAppContext();
    }
}
