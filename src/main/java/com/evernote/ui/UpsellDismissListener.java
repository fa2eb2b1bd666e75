/*
 * Click handler that closes the upsell in a new note fragment. It empties and hides the upsell
 * container, then records a dismissed_upsell tracking event.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.client.tracker.Tracker;

class UpsellDismissListener implements View.OnClickListener {
    final NewNoteFragment fragment;

    UpsellDismissListener(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.upsellContainer.removeAllViews();
        // 8 is View.GONE, so the emptied container takes no layout space.
        this.fragment.upsellContainer.setVisibility(8);
        Tracker.trackEvent(Tracker.getDefaultCategory(), "dismissed_upsell", "ctxt_docSearch_sawFile");
    }
}
