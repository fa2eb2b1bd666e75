/*
 * Switches the tag dialog into input mode on click: the header is hidden, the tag list and footer
 * are shown, and inputShown records that state.
 */
package com.evernote.ui;

import android.view.View;

class TagEditShowClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        fragment.header.setVisibility(View.GONE);
        fragment.tagListView.setVisibility(View.VISIBLE);
        fragment.footer.setVisibility(View.VISIBLE);
        fragment.inputShown = true;
    }

    TagEditShowClickListener(TagEditDialogFragment fragment) {
        this.fragment = fragment;
    }

    final TagEditDialogFragment fragment;
}
