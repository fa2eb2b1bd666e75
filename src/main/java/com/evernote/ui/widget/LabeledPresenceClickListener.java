/*
 * Click handler for a LabeledViewPresenceLayout that makes its label visible when the presence
 * row's hasViewers reports a non-null, non-empty viewer collection; it never hides the label
 * again.
 */
package com.evernote.ui.widget;

import android.view.View;

class LabeledPresenceClickListener implements View.OnClickListener {

    final LabeledViewPresenceLayout labeledViewPresenceLayout;

    LabeledPresenceClickListener(final LabeledViewPresenceLayout domain) {
        labeledViewPresenceLayout = domain;
    }

    @Override
    public void onClick(final View v) {
        // The label is shown only when there are viewers.
        if (labeledViewPresenceLayout.presenceLayout.hasViewers()) {
            labeledViewPresenceLayout.label.setVisibility(View.VISIBLE);
        }
    }
}
