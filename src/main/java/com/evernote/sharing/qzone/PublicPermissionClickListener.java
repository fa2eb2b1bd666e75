/*
 * Selects the public option in the Qzone share dialog. It shows only the public check mark, hides
 * the private and friend marks, and sets the label to the public permission text. It then stores
 * code 1 on the builder for the confirm click to pass on.
 */
package com.evernote.sharing.qzone;

import android.view.View;
import android.widget.TextView;

import com.obnevio.evertask.R;

class PublicPermissionClickListener implements android.view.View.OnClickListener {

    private final YXQzoneDialogBuilder builder;
    private final View publicCheck;
    private final View privateCheck;
    private final View friendCheck;
    private final TextView permissionLabel;

    PublicPermissionClickListener(YXQzoneDialogBuilder builder, View publicCheckbox, View
            privateCheckbox, View friendCheckbox, TextView permissionTextView) {
        this.builder = builder;
        this.publicCheck = publicCheckbox;
        this.privateCheck = privateCheckbox;
        this.friendCheck = friendCheckbox;
        this.permissionLabel = permissionTextView;
    }

    @Override
    public void onClick(View view1) {
        // One mark is made visible and the other two INVISIBLE, so exactly one option appears
        // checked, as in the sibling listeners.
        this.publicCheck.setVisibility(View.VISIBLE);
        this.privateCheck.setVisibility(View.INVISIBLE);
        this.friendCheck.setVisibility(View.INVISIBLE);
        this.permissionLabel.setText(R.string.qzone_permission_public);
        this.builder.permission = 1;
    }
}
