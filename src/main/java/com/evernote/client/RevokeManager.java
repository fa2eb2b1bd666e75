package com.evernote.client;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.evernote.provider.NotebookUtil;
import com.evernote.publicinterface.ProviderContract;

import java.util.ArrayList;
import java.util.List;

import sync.ManageRevokeResult;

/**
 * Decides what happens to linked notebooks whose access was revoked: the local copy of every one
 * is wiped, and those that belong to a workspace are only taken out of the user's list on the
 * service (recipient settings) instead of being unlinked.
 */
public final class RevokeManager {

    private RevokeManager() {
    }

    public static ManageRevokeResult manageRevokes(@NonNull BaseAccount account, List<String> linkedNotebookGuids) {
        List<String> toWipe = new ArrayList<>(linkedNotebookGuids);
        List<String> nonLinked = new ArrayList<>();
        NotebookUtil notebooks = account.getRemoteNotebooks();
        for (String guid : linkedNotebookGuids) {
            String notebookGuid = notebookGuidOf(account, guid);
            if (notebookGuid != null
                    && notebooks.isWorkspaceAssociated(notebookGuid, notebooks.isBusinessNotebook(notebookGuid))) {
                nonLinked.add(guid);
            }
        }
        return new ManageRevokeResult(toWipe, nonLinked);
    }

    /** The guid of the shared notebook behind a linked notebook, or null when unknown. */
    private static String notebookGuidOf(BaseAccount account, String linkedNotebookGuid) {
        Cursor cursor = null;
        try {
            cursor = account.getQueryHelper().query(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI,
                    new String[] {"notebook_guid"}, "guid=?", new String[] {linkedNotebookGuid}, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
