/*
 * Bundles a linked notebook with the shared notebook and remote notebook fetched for it, plus the
 * local linked notebook guid and owner id. FACTORY builds one from a database cursor row.
 * getLinkInfo in the linked-session client fills in the remote parts.
 */
package com.evernote.client;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import query.StringConverter;
import app.auth.LinkedNotebook;
import app.auth.NoteRefStruct;
import app.auth.SharedNotebook;

public class LinkedNotebookInfo {

    public static final StringConverter<LinkedNotebookInfo> FACTORY = new StringConverter<LinkedNotebookInfo>() {
        @Override
        @Nullable
        public LinkedNotebookInfo convert(@NonNull Cursor cursor) {
            // Column positions 10 and 19 must match the projection of the query producing the
            // cursor.
            LinkedNotebookInfo sharedNotebook = new LinkedNotebookInfo(SyncService.buildLinkedNotebook(cursor));
            sharedNotebook.linkedNotebookGuid = cursor.getString(10);
            sharedNotebook.ownerUserId = cursor.getInt(19);
            return sharedNotebook;
        }
    };

    public SharedNotebook sharedNotebook;

    public NoteRefStruct notebook;

    public LinkedNotebook linkedNotebook;

    public String linkedNotebookGuid;
    public int ownerUserId;

    public String sharedNotebookGuid;

    public String sharedNotebookGlobalId;

    public LinkedNotebookInfo(LinkedNotebook linkedNotebook) {
        this.linkedNotebook = linkedNotebook;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("");
        if (sharedNotebook != null) {
            sb.append("sharedNotebook.getUsername=");
            sb.append(sharedNotebook.getUsername());
        }
        if (notebook != null) {
            sb.append("sharedNotebook.getName=");
            sb.append(notebook.getName());
        }
        if (linkedNotebook != null) {
            sb.append("linkedNotebook.getShareName=");
            sb.append(linkedNotebook.getShareName());
        }
        // An owner id of 0 counts as unset and is left out.
        if (ownerUserId != 0) {
            sb.append("linkedNotebook.ownerUserId=");
            sb.append(ownerUserId);
        }

        return sb.toString();
    }

}
