/*
 * Selects the friends-only option in the Qzone share dialog. It shows only the friend check mark,
 * hides the public and private marks, and sets the label to the friend permission text. It then
 * stores code 2 on the builder, where ShareTypeClickListener reads it when the share is confirmed.
 */
package com.evernote.sharing.qzone;

import android.view.View;
import android.widget.TextView;

import com.obnevio.evertask.R;

class FriendPermissionClickListener implements android.view.View.OnClickListener {

    private final YXQzoneDialogBuilder builder;
    private final View publicCheck;
    private final View privateCheck;
    private final View friendCheck;
    private final TextView permissionLabel;

    FriendPermissionClickListener(YXQzoneDialogBuilder builder, View publicCheckbox, View
            privateCheckbox, View friendCheckbox, TextView permissionTextView) {
        this.builder = builder;
        this.publicCheck = publicCheckbox;
        this.privateCheck = privateCheckbox;
        this.friendCheck = friendCheckbox;
        this.permissionLabel = permissionTextView;
    }

    @Override
    public void onClick(View view1) {
        this.publicCheck.setVisibility(View.INVISIBLE);
        this.privateCheck.setVisibility(View.INVISIBLE);
        this.friendCheck.setVisibility(View.VISIBLE);
        this.permissionLabel.setText(R.string.qzone_permission_friend);
        // Each of the three permission listeners overwrites this field, so the builder keeps only
        // the option clicked last.
        this.builder.permission = 2;
    }
}
