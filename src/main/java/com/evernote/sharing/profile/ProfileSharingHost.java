/*
 * Host contract: supply the Activity and dismiss any progress indicator.
 */
package com.evernote.sharing.profile;

import android.app.Activity;

public interface ProfileSharingHost
{
    public Activity getActivity();

    public void hideProgress();
}
