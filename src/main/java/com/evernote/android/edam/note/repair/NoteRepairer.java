package com.evernote.android.edam.note.repair;

import androidx.annotation.NonNull;

import com.evernote.client.BaseAccount;

import java.io.File;

import logging.Logger2;

/**
 * Makes sure a note's stored content is valid ENML, repairing it in place when it is not (e.g.
 * after a note was copied from another one).
 */
public final class NoteRepairer {

    private NoteRepairer() {
    }

    /**
     * @return true when the content is valid now (it was, or the repair made it so); false when the
     * note has no local content or the repair failed
     */
    public static boolean repairNote(@NonNull BaseAccount account, @NonNull String guid, boolean linked) {
        try {
            File content = new File(account.fileHelper().getContentPath(guid, linked, false, false));
            if (!content.exists()) {
                return false;
            }
            if (EnmlRepairer.isValid(content, false)) {
                return true;
            }
            EnmlRepairer.repair(content.getAbsolutePath());
            return EnmlRepairer.isValid(content, true);
        } catch (Exception e) {
            Logger2.log(android.util.Log.WARN, null, e, "could not repair note " + guid);
            return false;
        }
    }
}
