package app.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Installed on factory dialogs so that back presses never dismiss them.
 */
final class BackKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // 4 is the back key; consuming it keeps the dialog open
        return i == 4;
    }
}
