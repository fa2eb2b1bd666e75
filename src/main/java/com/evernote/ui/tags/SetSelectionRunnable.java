/*
 * Runnable that sets the tags fragment's list selection to a stored position, assuming the list
 * view already exists.
 */
package com.evernote.ui.tags;

class SetSelectionRunnable implements Runnable {
    final TagsListFragment fragment;
    final int position;
    SetSelectionRunnable(TagsListFragment tagsFragment, int i) {
        fragment = tagsFragment;
        position = i;
    }

    @Override
    public void run() {
        fragment.listView.setSelection(position);
    }
}
