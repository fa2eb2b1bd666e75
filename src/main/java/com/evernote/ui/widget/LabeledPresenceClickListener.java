package com.evernote.ui.widget;

import android.view.View;

class LabeledPresenceClickListener implements View.OnClickListener {

    final LabeledViewPresenceLayout labeledViewPresenceLayout;

    LabeledPresenceClickListener(final LabeledViewPresenceLayout domain) {
        labeledViewPresenceLayout = domain;
    }

    @Override
    public void onClick(final View v) {
        // The result is ignored, so the label is shown whether or not there are viewers.
        labeledViewPresenceLayout.presenceLayout.hasViewers();
        labeledViewPresenceLayout.label.setVisibility(View.VISIBLE);
    }
}
