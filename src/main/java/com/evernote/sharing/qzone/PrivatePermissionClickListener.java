/*
 * Selects the private option in the Qzone share dialog. It shows only the private check mark,
 * hides the public and friend marks, and sets the label to the private permission text. It then
 * stores code 4 on the builder for the confirm click to pass on.
 */
package com.evernote.sharing.qzone;

import android.view.View;
import android.widget.TextView;

import com.obnevio.evertask.R;

class PrivatePermissionClickListener implements android.view.View.OnClickListener {
    private final YXQzoneDialogBuilder builder;
    private final View publicCheck;
    private final View privateCheck;
    private final View friendCheck;
    private final TextView permissionLabel;

    PrivatePermissionClickListener(YXQzoneDialogBuilder builder, View publicCheckbox, View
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
        this.privateCheck.setVisibility(View.VISIBLE);
        this.friendCheck.setVisibility(View.INVISIBLE);
        this.permissionLabel.setText(R.string.qzone_permission_private);
        // The public and friend listeners write 1 and 2 here, so the three options stay distinct
        // and only the last click counts.
        this.builder.permission = 4;
    }
}
