/*
 * Shows a snackbar in the note list's header container with the joined notebook's name formatted
 * into a string resource.
 */
package com.evernote.ui;

import com.evernote.util.SnackbarUtils;
import com.obnevio.evertask.R;

// runnable for when a new notebook is joined
class JoinedNotebookRunnable implements Runnable
{
    final NoteListFragment fragment;
    final String notebookName;

    JoinedNotebookRunnable(final NoteListFragment fragment, final String name) {
        this.fragment = fragment;
        this.notebookName = name;
    }

    @Override
    public void run() {
        // The message is formatted through the fragment's activity, so nothing is shown once the
        // fragment is detached.
        if (!fragment.isAttachedToActivity()) {
            return;
        }

        SnackbarUtils.showSnackbarFull(
                fragment.headerContainer2,
                fragment.mActivity.getString(R.string.joined_notebook_x, notebookName),
                null,
                null,
                0);
    }
}
