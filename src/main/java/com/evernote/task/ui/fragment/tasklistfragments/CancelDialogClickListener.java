/*
 * Closes the dialog it is attached to on click; the fragment passed to the constructor is not
 * kept.
 */
package com.evernote.task.ui.fragment.tasklistfragments;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
    CancelDialogClickListener(BaseTaskListFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        dlg.dismiss();
    }
}
