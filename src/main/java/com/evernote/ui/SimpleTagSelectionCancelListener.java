/*
 * Cancelling the dialog logs a debug line, removes the activity's dialog 1 and finishes the
 * activity, so backing out of the dialog also leaves the screen.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class SimpleTagSelectionCancelListener implements DialogInterface.OnCancelListener
{
    final SimpleTagSelectionActivity activity;

    SimpleTagSelectionCancelListener( SimpleTagSelectionActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onCancel( DialogInterface dialog )
    {
        SimpleTagSelectionActivity.LOGGER.debug( "finishing activity cancelled", null );
        activity.removeDialog( 1 );
        activity.finish();
    }
}
