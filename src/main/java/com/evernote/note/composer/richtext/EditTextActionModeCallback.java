/*
 * Swaps the text selection action mode menu for the app's own selection menu and keeps the item
 * with id 16908322 only if it was shown. A format item toggles the ToolbarManager state, and the
 * action from createAutoShowAction(false) runs when the mode ends.
 */
package com.evernote.note.composer.richtext;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.obnevio.evertask.R;

class EditTextActionModeCallback implements ActionMode.Callback {
    private final ToolbarManager host;
    private Runnable destroyCallback;

    public EditTextActionModeCallback(ToolbarManager h) {
        this.host = h;
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();

        // Read before menu.clear(), which would discard the item and its visibility.
        MenuItem pasteItem = menu.findItem(16908322);
        boolean allowPaste = pasteItem != null && pasteItem.isVisible();

        mode.setTitle("");
        menu.clear();
        inflater.inflate(R.menu.edittext_selection, menu);
        if (!allowPaste) {
            menu.removeItem(16908322);
        }

        this.destroyCallback = this.host.createAutoShowAction(false);
        return true;
    }

    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu was not changed.
        return false;
    }

    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Other items return false, so they are not consumed here.
        if (item.getItemId() != R.id.format) {
            return false;
        } else {
            this.host.toggleState();
            return true;
        }
    }

    public void onDestroyActionMode(ActionMode mode) {
        if (this.destroyCallback != null) {
            this.destroyCallback.run();
        }

    }
}
