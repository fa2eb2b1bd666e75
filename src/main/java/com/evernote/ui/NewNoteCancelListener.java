/*
 * Cancelling the dialog sets the fragment's hideHelp flag, the same flag the discard button sets.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NewNoteCancelListener implements DialogInterface.OnCancelListener
{
    final NewNoteFragment fragment;

    NewNoteCancelListener( NewNoteFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public void onCancel( DialogInterface dialog )
    {
        fragment.hideHelp = true;
    }
}
