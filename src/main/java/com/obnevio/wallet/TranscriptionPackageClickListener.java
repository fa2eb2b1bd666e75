/*
 * Handles a tap on one transcription package row: it moves the highlight to that row, puts the
 * row's duration into the confirm button text and stores the row's packet as the one to buy.
 */
package com.obnevio.wallet;

import android.view.View;

import com.obnevio.evertask.R;
import com.obnevio.wallet.request.reply.model.DurationPacket;

class TranscriptionPackageClickListener implements View.OnClickListener {
    final TranscriptionsPaymentActivity activity;
    final int index;
    final String durationText;
    final DurationPacket packet;

    TranscriptionPackageClickListener(TranscriptionsPaymentActivity activity, int index, String durationText, DurationPacket packet) {
        this.activity = activity;
        this.index = index;
        this.durationText = durationText;
        this.packet = packet;
    }

    @Override
    public void onClick(View v) {
        // Tapping the row that is already selected does nothing. Without this guard, the next two
        // calls would select the row and then deselect it again.
        if (activity.selectedIndex == index) return;
        // Select the clicked package and deselect the previously selected one
        TranscriptionsPaymentActivity.setPackageSelected(activity, true, index);
        // This still reads the previous selectedIndex, so it must run before the assignment below.
        TranscriptionsPaymentActivity.setPackageSelected(activity, false, activity.selectedIndex);
        activity.selectedIndex = index;
        activity.confirmButton.setText(activity.getString(R.string.confirm_purchase_transcriptions, durationText));

        activity.selectedPacket = packet;
    }
}
