package com.evernote.markup.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

import t7.NoteInfo2;

/**
 * Cleans up after a markup session: the sub-folders of the markup storage folder (working copies
 * and image caches of the session) are deleted; the files directly in it, such as the saved
 * drawing metadata.json, are kept so the markup can be edited again.
 */
public class DeleteUnneededFoldersTask extends AsyncTask<NoteInfo2, Void, Integer> {

    private final Context context;

    public DeleteUnneededFoldersTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Integer doInBackground(NoteInfo2... infos) {
        int deleted = 0;
        if (infos == null) {
            return deleted;
        }
        for (NoteInfo2 info : infos) {
            if (info == null || info.getExternalStorageDirectory() == null) {
                continue;
            }
            File[] children = info.getExternalStorageDirectory().listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                if (child.isDirectory() && deleteRecursively(child)) {
                    deleted++;
                }
            }
        }
        return deleted;
    }

    private static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }
}
