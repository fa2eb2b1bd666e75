/*
 * Content observer that refreshes the tags list when data changes, or only flags a pending refresh
 * while the fragment's lifecycle state is 0.
 */
package com.evernote.ui.tags;

import android.database.ContentObserver;
import android.os.Handler;

class TagsContentObserver extends ContentObserver {
    final TagsListFragment fragment;
    TagsContentObserver(TagsListFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (this.fragment.lifecycleState == 0) {
            this.fragment.pendingRefresh = true;
            return;
        }
        this.fragment.refreshList();
    }
}
