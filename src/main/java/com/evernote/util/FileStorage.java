/*
 * Declares where the app keeps its files. An implementation is set up with a Context, reports
 * whether storage is ready, and returns file and directory paths as strings. Several of these
 * paths are per account id, and some calls take a flag that asks for the location to be created.
 * Every method except initialize, getExternalDir and getBaseDir declares FileNotFoundException, so
 * callers must handle that exception.
 */
package com.evernote.util;

import android.content.Context;

import com.evernote.client.BaseAccount;

import java.io.FileNotFoundException;

public interface FileStorage {

    void initialize(Context context);

    /**
     * Readiness can come back as false or as a thrown FileNotFoundException, and callers need to
     * handle both outcomes.
     */
    boolean isStorageReady() throws FileNotFoundException;

    String getPathForName(String filename, boolean createNew) throws FileNotFoundException;

    String getAttachmentDir(int accountId, boolean createdNew) throws FileNotFoundException;

    String getResourceDir(int accountId) throws FileNotFoundException;

    String getThumbnailDir(int accountId, boolean createNew) throws FileNotFoundException;

    String getDatabaseDir() throws FileNotFoundException;

    String getExternalDir(Context context);

    String getBaseDir();

    String getExportDir() throws FileNotFoundException;

    String getCacheDir(boolean createNew) throws FileNotFoundException;

    String getTempDir() throws FileNotFoundException;

    String getLogDir() throws FileNotFoundException;

    String getFilesRoot(Context context) throws FileNotFoundException;

    String getUserDir(boolean createNew) throws FileNotFoundException;

    boolean hasLocalFiles(int id) throws FileNotFoundException;

    String getNoteDir(int accountId) throws FileNotFoundException;

    void setAccountDir(boolean setup, BaseAccount account) throws FileNotFoundException;
}
