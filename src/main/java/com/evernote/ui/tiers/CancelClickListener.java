/*
 * Forwards a tap on the picker's Cancel button to the listener held by the picker.
 */
package com.evernote.ui.tiers;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final SubscriptionPickerDialog picker;

    CancelClickListener(SubscriptionPickerDialog picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View view) {
        SubscriptionPickerDialog.SubscriptionPickerListener listener = picker.listener;
        // The listener is set separately from construction; if it was never set, the tap only logs
        // an error and the dialog stays open.
        if (listener == null) {
            SubscriptionPickerDialog.log.error("init/mCancelButtonTextView - mSubscriptionPickerListener is null; aborting!", null);
            return;
        }
        listener.onCancelled();
    }
}
