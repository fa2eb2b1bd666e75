/*
 * Click handler for the error layout's refresh text; it reloads the fragment's list into its
 * current contentItems.
 */
package com.evernote.ui.cooperation;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final RefreshableListFragment fragment;

    RefreshClickListener(RefreshableListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.loadItems(fragment.contentItems);
    }
}
