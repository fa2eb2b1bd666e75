/*
 * Records the dismiss click of the custom-template upsell and does nothing else; the fragment
 * argument is not stored.
 */
package com.evernote.ui.note;

import com.evernote.client.tracker.Tracker;

class DismissUpsellRunnable implements Runnable {
    DismissUpsellRunnable(CeNoteFragment CeNoteFragment) {
    }

    @Override
    public void run() {
        Tracker.trackEventWithExtra("templates", "click_dismiss_upsell", "create_custom_template", null);
    }
}
