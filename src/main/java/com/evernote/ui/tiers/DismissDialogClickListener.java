/*
 * Dialog button handler that only dismisses its dialog, whichever button was pressed.
 */
package com.evernote.ui.tiers;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {

    DismissDialogClickListener(TierPurchasingFragment fragment) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
