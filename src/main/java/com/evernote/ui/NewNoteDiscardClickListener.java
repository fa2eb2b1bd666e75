/*
 * A help dialog button that removes the fragment's dialog 3412 and then sets hideHelp, as
 * cancelling does in NewNoteCancelListener.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import com.evernote.help.HelpDialog;

class NewNoteDiscardClickListener extends HelpDialog.DialogClickListener
{
    final NewNoteFragment fragment;

    NewNoteDiscardClickListener( NewNoteFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        fragment.betterRemoveDialog( 3412 );
        fragment.hideHelp = true;
    }
}
