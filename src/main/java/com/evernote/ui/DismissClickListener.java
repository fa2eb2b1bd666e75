/*
 * Closes the dialog on any button click, ignoring which button was pressed.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        dialog.dismiss();
    }
}
