/*
 * Reacts to the privacy dialog's outcome through the activity's privacy policy mask. Agreeing
 * hides the mask and stops it taking clicks or focus, and refusing makes it visible again.
 */
package com.evernote.ui;

import android.view.View;

import com.obnevio.privacy.PrivacyDialogCallback;

class DrawerPrivacyViewController implements PrivacyDialogCallback
{
    final DrawerAbstractActivity activity;

    DrawerPrivacyViewController( DrawerAbstractActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onAgreed()
    {
        activity.privacyPolicyMask.setClickable( false );
        activity.privacyPolicyMask.setFocusable( false );
        activity.privacyPolicyMask.setVisibility( View.GONE );
    }

    @Override
    public void onRefused()
    {
        activity.privacyPolicyMask.setVisibility( View.VISIBLE );
    }
}
