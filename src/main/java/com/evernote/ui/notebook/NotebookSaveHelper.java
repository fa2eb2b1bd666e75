package com.evernote.ui.notebook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.obnevio.evertask.R;

/** Messages for a notebook (or stack) name that cannot be saved. */
public final class NotebookSaveHelper {

    private NotebookSaveHelper() {
    }

    /**
     * @param itemType 0 notebook, 1 stack
     * @param reason   0 empty name, 1 too long, 2 invalid characters, 3 name already used
     */
    public static Dialog buildInvalidInputDialog(Context context, int itemType, int reason) {
        String item = itemType == 1 ? "stack" : "notebook";
        String message;
        switch (reason) {
            case 0:
                message = "Please enter a " + item + " name.";
                break;
            case 1:
                message = "The " + item + " name is too long.";
                break;
            case 3:
                message = "A " + item + " with this name already exists.";
                break;
            default:
                message = "The " + item + " name contains characters that are not allowed.";
                break;
        }
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
