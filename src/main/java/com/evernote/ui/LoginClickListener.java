/*
 * Gates opening the note composer from the note list on identity verification. A verified user
 * gets the composer intent for the data source's current GUID. Anyone else gets a bind-mobile
 * dialog.
 */
package com.evernote.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obnevio.login.LoginUtil;

class LoginClickListener implements View.OnClickListener
{
    LoginClickListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    final NoteListFragment fragment;

    @Override
    public void onClick(View view) {
        LoginUtil.checkIdentityVerified(fragment.getHostActivity(), new LoginUtil.MobileVerifiedCallback() {
            @Override
            public void onVerified() {
                final Intent intent2 = NoteListFragment.createComposerIntent(fragment, fragment.dataSource.getCurrentGuid(), false);
                fragment.startActivity(intent2);
            }

            @Override
            public void onNotVerified() {
                // A null or empty notebook GUID shows the default dialog; any other value shows
                // the notebook-specific one.
                if (TextUtils.isEmpty(fragment.notebookGuid)) {
                    LoginUtil.showBindMobileDefaultDialog(fragment.mActivity);
                } else {
                    LoginUtil.showBindMobileNotebookDialog(fragment.mActivity);
                }
            }
        });
    }
}
