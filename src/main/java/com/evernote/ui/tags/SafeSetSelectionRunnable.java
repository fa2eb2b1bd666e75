/*
 * Posted runnable that moves the tags fragment's list selection to a stored position, and skips
 * the move when the list view is null.
 */
package com.evernote.ui.tags;

class SafeSetSelectionRunnable implements Runnable {
    final TagsListFragment.TagsLoaderCallback owner;
    final int position;
    SafeSetSelectionRunnable(TagsListFragment.TagsLoaderCallback callback, int i) {
        owner = callback;
        position = i;
    }

    @Override
    public void run() {
        if (owner.fragment.listView != null) {
            owner.fragment.listView.setSelection(position);
        }
    }
}
