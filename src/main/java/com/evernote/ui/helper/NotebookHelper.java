package com.evernote.ui.helper;

import androidx.annotation.NonNull;

import com.evernote.client.BaseAccount;

import app.auth.NotebookRestrictions;
import io.reactivex.Single;

/**
 * Notebook questions of the chat and sharing screens.
 */
public final class NotebookHelper {

    private NotebookHelper() {
    }

    /** What the user may not do in that notebook (workspace and account restrictions combined). */
    @NonNull
    public static Single<NotebookRestrictions> getRestrictions(BaseAccount account, String notebookGuid) {
        return SpaceRepository.getNotebookRestrictions(account, notebookGuid);
    }
}
